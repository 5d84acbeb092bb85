package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Can be used to create a Controll ToolbarManager on a given composite
 */
public class ToolbarBuilder {
    private ToolbarContentProvider contentProvider;

    /**
     * Defines the positon in toolbarfolder.
     */
    public static enum Position {
        LEFT, CENTER, RIGHT;
    }

    private int heightHint;

    /**
     * @param contentProvider
     *            that will fill the toolbar
     */
    public ToolbarBuilder(ToolbarContentProvider contentProvider) {
        // SWT.DEFAULT leaves the toolbar at the height computed from its content.
        this(contentProvider, SWT.DEFAULT);
    }

    /**
     * @param contentProvider
     *            that will fill the toolbar
     * @param heightHint
     *            height of toolbar
     */
    public ToolbarBuilder(ToolbarContentProvider contentProvider,
            int heightHint) {
        this.contentProvider = contentProvider;
        this.heightHint = heightHint;
    }

    /**
     * Create a ToolbarManager. A Toolbar will be created and filled with
     * content returned by the contentProvider.
     * 
     * @param parent
     *            the parent composite that hosts this toolbar, example is a
     *            folder.
     * @return the created ToolbarManger
     */
    public ToolBarManager createToolBarManager(Composite parent) {
        // Defaults to a horizontal flat toolbar aligned to the left of its grid cell.
        return createToolBarManager(parent, SWT.HORIZONTAL | SWT.FLAT,
                Position.LEFT);
    }

    /**
     * Create a ToolbarManager. A Toolbar will be created and filled with
     * content returned by the contentProvider.
     * 
     * @param parent
     *            the parent composite that hosts this toolbar, example is a
     *            folder.
     * @param toolbarStyle
     *            the tooolbarstyle to use if the toolbar is created
     * @return the created ToolbarManager
     */
    public ToolBarManager createToolBarManager(Composite parent,
            int toolbarStyle, Position position) {
        ToolBarManager toolbarManager = createToolBar(parent, toolbarStyle,
                position);
        // The provider fills the manager only after the control exists, so the added items get
        // widgets straight away.
        contentProvider.fillToolBar(toolbarManager);
        // Forces the toolbar widgets to be rebuilt from the items the provider just added.
        toolbarManager.update(true);
        return toolbarManager;
    }

    private ToolBarManager createToolBar(Composite parent, int toolbarStyle,
            Position position) {
        ToolBarManager toolbarManager = new ToolBarManager(toolbarStyle);
        ToolBar toolbar = toolbarManager.createControl(parent);
        // Every enum constant sets the layout data, so the heightHint assignment below always has
        // an object to work on.
        GridData toolbarLayoutdata = null;
        switch (position) {
        case LEFT:
            // Each position grabs the spare horizontal space and centres vertically; only the
            // horizontal alignment differs between them.
            toolbarLayoutdata = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
            break;
        case CENTER:
            toolbarLayoutdata = new GridData(SWT.CENTER, SWT.CENTER, true, false);
            break;
        case RIGHT:
            toolbarLayoutdata = new GridData(SWT.END, SWT.CENTER, true, false);
            break;
        default:
            break;
        }
        // The parent must use a GridLayout, because the toolbar is given GridData.
        toolbarLayoutdata.heightHint = heightHint;
        toolbar.setLayoutData(toolbarLayoutdata);
        return toolbarManager;
    }

}
