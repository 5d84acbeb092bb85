/*
 * Toolbar contribution holding a version number edited through a spinner: the field version starts
 * at DEFAULT_VERSION, is overwritten on each spinner selection and read back by getVersion, and
 * reset returns both field and spinner to the default.
 */
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * Contribution item showing a spinner to select a version number.
 */
public class VersionContributionItem extends ControlContribution {

    public static final String ID = "com.valtano.gui.eclipse.VersionContributionItem";

    public static final int DEFAULT_VERSION = 1;

    private int version = DEFAULT_VERSION;

    private Spinner spinner;

    public VersionContributionItem() {
        super(ID);
    }

    @Override
    protected Control createControl(Composite parent) {
        spinner = new Spinner(parent, SWT.BORDER);
        spinner.setSelection(version);
        // Copies each user change into the field so getVersion answers from the stored number
        // rather than from the widget.
        spinner.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                version = spinner.getSelection();
            }
        });
        return spinner;
    }

    /**
     * Sets the spinner directly, so it expects createControl to have run first.
     */
    public void reset() {
        version = DEFAULT_VERSION;
        spinner.setSelection(version);
    }

    public int getVersion() {
        return version;
    }
}
