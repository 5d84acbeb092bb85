package com.valtano.gui.preference;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for a string type preference. A standard text control is used
 * for displaying and editing the string. Using a validator to check the input.
 * Calling setErrorMessage will allow users to correct the validation error; it
 * should be used to indicate the reason for the error. Calling
 * setErrorMessage(null) will cause the editor be considered as valid and its
 * value can be fetched with getStringValue and saved in the preference store.
 */

public class ValidatedStringFieldEditor extends StringFieldEditor
{
    private IInputValidator _validator;

    /**
     * Creates a field editor of type <code>STRING</code>.
     * 
     * @param name
     *            the name of the preference this field editor works on
     * @param labelText
     *            the label text of the field editor
     * @param parent
     *            the parent of the field editor's control
     */
    public ValidatedStringFieldEditor(String name, String labelText,
        Composite parent)
    {
        super(name, labelText, parent);
    }

    /**
     * Takes effect on the next state check; passing null turns validation off.
     */
    public void setValidator(IInputValidator validator)
    {
        _validator = validator;
    }

    /*
     * @see org.eclipse.jface.preference.StringFieldEditor
     */
    protected boolean doCheckState()
    {
        // With no validator set, every input is accepted and no error message is touched.
        if (_validator != null)
        {
            // The validator sees the raw text of the control; a null return means valid, any other
            // string is the reason shown to the user.
            String msg = _validator.isValid(getTextControl().getText());
            // Setting the message even when it is null clears an earlier error once the input
            // becomes valid again.
            setErrorMessage(msg);
            if (msg == null)
            {
                return true;
            }
            return false;
        }
        return true;
    }
}
