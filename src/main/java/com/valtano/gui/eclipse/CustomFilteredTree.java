/*
 * A filtered tree with a toolbar whose items come from subclasses through fillFilteredTreeToolbar.
 * createControl builds the toolbar manager, lets the superclass build the tree, then applies a
 * two-column grid in which the tree area fills a full row. getToolBarManager and updateToolbar
 * rely on the manager that createControl stores.
 */
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public abstract class CustomFilteredTree extends FilteredTree {

    /**
     * Null until createControl runs, and updateToolbar dereferences it without a check.
     */
    private ToolBarManager toolBarMgr;

    public CustomFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {

        super(parent, treeStyle, filter, true);
    }

    public void clearFilter() {

        clearText();
    }

    public ToolBarManager getToolBarManager() {
        return toolBarMgr;
    }

    @Override
    protected void createControl(Composite parent, int treeStyle) {
        // Create the toolbar filled by the subclass
        ToolbarBuilder toolbarBuilder =
                new ToolbarBuilder(new ToolbarContentProvider() {
                    public void fillToolBar(ToolBarManager toolbarManager) {
                        // Forwards to the abstract hook, so subclasses add items without touching
                        // the builder.
                        fillFilteredTreeToolbar(toolbarManager);
                    }
                });
        toolBarMgr = toolbarBuilder.createToolBarManager(this);

        // And create the tree viewer
        super.createControl(parent, treeStyle);

        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        GridData treeCompoLayoutData =
                new GridData(GridData.FILL, GridData.FILL, true, true);
        treeCompoLayoutData.horizontalSpan = 2;
        // treeComposite is set by super.createControl, so this must follow that call.
        treeComposite.setLayoutData(treeCompoLayoutData);
    }

    /**
     * Fills the toolbar of the filtered tree.
     */
    protected abstract void fillFilteredTreeToolbar(ToolBarManager toolbarManager);

    /**
     * Updates the toolbar.
     */
    public void updateToolbar() {

        // Passing false lets JFace skip the refresh when no items changed.
        toolBarMgr.update(false);
    }
}
