/*
 * Asks for a license registration key in a question-style message dialog whose title names the
 * product when the license manager gives a description. The key field copies each edit into _key,
 * which getKey returns after the dialog closes. open builds the widgets first so a previous key
 * can be shown, and keeps the first button disabled while the field is empty.
 */
package com.valtano.gui;

import com.valtano.license.LicenseManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class LicenseKeyDialog extends MessageDialog
{
    GuiAppEditor        _editor;

    Text                _keyText;

    String              _key;

    LicenseManager      _lm;

    /**
     * Used by test suite
     */
    public static boolean _testShowAnyway;

    public LicenseKeyDialog(GuiAppEditor editor, LicenseManager lm,
        String msg, String[] buttons, String prevKey)
    {
        // The "for product" part is added only when lm is non-null and has a product description;
        // otherwise an empty string is appended, so a null lm is allowed here.
        super(editor.getShell(), Messages.LicenseKeyDialog_LicenseRegistration
            + ((lm != null && lm.getLicensedCode().getProductDescription() != null) ? NLS.bind(Messages.LicenseKeyDialog_LicenseRegistrationFor,
            lm.getLicensedCode().getProductDescription())
            : ""), null, msg,
            MessageDialog.QUESTION, buttons, 0);

        setShellStyle(GuiUtils.DIALOG_STYLE);
        _lm = lm;
        _editor = editor;
        _key = prevKey;
    }

    public static void resetTest()
    {
        _testShowAnyway = false;
    }

    @Override
    public Control createCustomArea(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));

        Label l = new Label(comp, SWT.NONE);
        l.setText(Messages.LicenseKeyDialog_RegistrationKey);
        _keyText = new Text(comp, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        _keyText.setLayoutData(gd);
        _keyText.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event e)
            {
                // Button 0 is the default button given to the superclass, so an empty field stops
                // the dialog being accepted with a blank key.
                getButton(0).setEnabled(_keyText.getText().length() > 0);
                _key = _keyText.getText();
            }
        });

        l = new Label(comp, SWT.WRAP);
        l.setText(Messages.LicenseKeyDialog_AfterKey);

        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 2;
        l.setLayoutData(gd);

        l = new Label(comp, SWT.WRAP);
        l.setText(Messages.LicenseKeyDialog_RequireProxy);
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 2;
        l.setLayoutData(gd);

        return comp;
    }

    public String getKey()
    {
        return _key;
    }

    @Override
    public int open()
    {
        // Create the buttons
        create();

        // Disable the OK button until they type something
        getButton(0).setEnabled(false);

        if (_key != null)
        {
            // Setting the text fires the Modify listener, which turns the first button back on
            // when prevKey is non-empty.
            _keyText.setText(_key);
        }

        int result = super.open();
        return result;
    }

    /**
     * With null manager, message and buttons, the title is only the base registration text; create
     * builds the shell and widgets without opening it.
     */
    static public LicenseKeyDialog makeDialog(GuiAppEditor editor)
    {
        // This just creates the bare minimum dialog
        LicenseKeyDialog dialog = new LicenseKeyDialog(
            editor, null, null, null, null);

        // Create the buttons
        dialog.create();
        return dialog;
    }

}
