/*
 * A support request dialog built on the bug-report dialog that adds a subject row and always
 * submits the request as a new issue. When initial body text is given, it goes into the report's
 * message, and the details button is enabled with its own labels. On submit, the report's fields
 * are computed, and the subject becomes the description, or a placeholder if it is empty.
 * `openSupportRequest` creates and opens the dialog later on the display thread, parented to the
 * active workbench window.
 */
package com.valtano.gui;

import com.valtano.util.BugReportSubmitException;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SupportRequestDialog extends AbstractBugSupportDialog {
    protected Text           _subjectText;

    public SupportRequestDialog(Shell parentShell, String dialogTitle, String bodyText, GuiAppEditor editor) {
        super(parentShell, dialogTitle, editor);
        // The report is created only after the superclass constructor has run, so `getMessage`
        // during construction must not use it.
        _bugReport = editor.createSupportRequest();
        // With null body text, as the command handler passes, no details button appears.
        if (bodyText != null) {
            _showDetailsOption = true;
            _showReportName = Messages.SupportRequestDialog_ShowDetails;
            _hideReportName = Messages.SupportRequestDialog_HideDetails;
            // Set the initial message in the body of the abstract report
            _bugReport.setMessage(bodyText);
        }
    }

    protected String getMessage() {
        return NLS.bind(Messages.SupportRequestDialog_YourSupportRequest, _editor.getCapabilities()
            .getCompanyName());
    }

    protected String getUserEnterText() {
        return Messages.SupportRequestDialog_PleaseEnterSupportRequest;
    }

    protected String getWhatThisIs() {
        return Messages.SupportRequestDialog_supportRequest;
    }

    @Override
    protected void createSubjectLine(Composite parent) {
        // Adds a label and field pair as one row of the parent's two-column grid, below the email
        // row.
        Label l = new Label(parent, SWT.NONE);
        l.setText(Messages.SupportRequestDialog_Subjet);

        _subjectText = new Text(parent, SWT.BORDER);

        GridData childData = new GridData(GridData.FILL, 0, true, false);
        _subjectText.setLayoutData(childData);
    }

    @Override
    protected void writeToBugReport() {
        _bugReport.setCustomerEmail(_emailText.getText());

        // A support request is always submitted as a new issue
        _bugReport.setForceNewBug(true);

        _bugReport.setWhatHappened(_whatText.getText());
    }

    @Override
    protected String submitBugReport() throws BugReportSubmitException {
        // Fields are computed before the description is set from the subject.
        _bugReport.calcFields();
        String desc = _subjectText.getText();
        // An empty subject falls back to the placeholder description.
        if ((desc == null) || (desc.length() == 0)) {
            desc = Messages.SupportRequestDialog_NoDesc;
        }
        _bugReport.setDescription(desc);

        return _bugReport.submit();
    }

    @Override
    protected Image getImage() {
        // Uses the information icon for this dialog.
        return getInfoImage();
    }

    public static void openSupportRequest(final GuiAppEditor editor, final String text) {
        // The active workbench window's shell becomes the dialog's parent.
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        // Open the dialog asynchronously on the display thread
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                SupportRequestDialog dialog =
                    new SupportRequestDialog(shell, Messages.SupportRequestDialog_SupportRequest, text, editor);
                dialog.open();
            }
        });
    }
}
