/*
 * An abstract dialog that collects an email address and a free-text description, fills a bug
 * report object from them, and submits it. Subclasses supply the message, the prompt, a noun for
 * the report, how widget contents are written into `_bugReport`, and how it is submitted. Pressing
 * Send runs `writeToBugReport` and then `submitBugReport`, closes the dialog, and reports the
 * result or the error through the editor. Details toggles a read-only view of the computed report.
 * The email address is restored from dialog settings when the content is built and saved on every
 * close. `AUTOMATED_MODE` makes `open` return OK without showing anything.
 */
package com.valtano.gui;

import com.valtano.util.AbstractBugReport;
import com.valtano.util.BugReportSubmitException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog superclass for support and bug report generation
 */
public abstract class AbstractBugSupportDialog extends IconAndMessageDialog {
    /** When true, don't show the dialogs that are waiting for input */
    public static boolean    AUTOMATED_MODE         = false;

    /**
     * Default details-button labels, used unless a subclass replaces `_showReportName` or
     * `_hideReportName`.
     */
    protected static final String    HIDE_REPORT            = Messages.AbstractBugSupportDialog_HideReport;
    protected static final String    SHOW_REPORT            = Messages.AbstractBugSupportDialog_ShowReport;

    /**
     * A subclass may replace these in its constructor, since they are only read once the button
     * bar is built during open and when details are toggled.
     */
    protected String         _showReportName        = SHOW_REPORT;
    protected String         _hideReportName        = HIDE_REPORT;

    protected String         _title;
    protected Text           _detailsText;

    /**
     * The details button is created only when this is true, and `toggleDetailsArea` relies on
     * `_detailsButton` existing.
     */
    protected boolean        _showDetailsOption;
    protected Button         _detailsButton;

    protected Text           _emailText;
    protected Text           _whatText;
    protected Composite      _reportComp;

    /**
     * Assigned by the subclass constructor, filled by `writeToBugReport`, then either submitted or
     * rendered into the details text.
     */
    protected AbstractBugReport _bugReport;
    /**
     * Message returned by `submitBugReport`; null or empty means the generic thank-you is shown
     * instead.
     */
    protected String            _resultString;

    /**
     * Key under which the email address is kept in the plugin's dialog settings.
     */
    protected static final String SETTINGS_EMAIL = "email";

    protected IDialogSettings _settings;

    /**
     * Called from this class's constructor, before the subclass constructor body runs, so an
     * override may rely only on state the superclass has already set, such as `_editor`.
     */
    protected abstract String getMessage();

    protected abstract String getUserEnterText();

    protected abstract String getWhatThisIs();

    /**
     * Returns a message to show the user, or null or empty for the default thanks; failure is
     * signalled by the exception.
     */
    protected abstract String submitBugReport() throws BugReportSubmitException;

    /**
     * Copies the widget contents into `_bugReport`; it runs both before submitting and each time
     * the details are shown.
     */
    protected abstract void writeToBugReport();
    
    protected GuiAppEditor _editor;

    public AbstractBugSupportDialog(Shell parentShell, String dialogTitle, GuiAppEditor editor) {
        super(parentShell);
        _editor = editor;
        _title = dialogTitle;
        // `message` is the inherited field that `super.createMessageArea` displays next to the
        // icon.
        message = getMessage();
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
        // Non-blocking: `open` returns at once, and the outcome is handled in `buttonPressed`
        // rather than through the return code.
        setBlockOnOpen(false);

        // The email address persists in these settings across dialogs.
        _settings = editor.getPlugin().getDialogSettings();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IconAndMessageDialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int id) {
        // Any other button id is ignored.
        switch (id) {
            case IDialogConstants.DETAILS_ID:
                toggleDetailsArea();
                break;

            case IDialogConstants.OK_ID:
                try {
                    // The report must be filled before submitting, because submission reads from
                    // `_bugReport`.
                    writeToBugReport();
                    _resultString = submitBugReport();

                    // Closing first saves the email and removes the dialog before the result
                    // message appears.
                    close();

                    String resultMessage = _resultString;
                    String title = Messages.AbstractBugSupportDialog_ImportantMessage;
                    // For example, if submit returns "", the title becomes the thank-you title and
                    // the message is bound with `getWhatThisIs()`.
                    if (resultMessage == null || resultMessage.equals("")) {
                        title = Messages.AbstractBugSupportDialog_ThankYou;
                        resultMessage = NLS.bind(Messages.AbstractBugSupportDialog_ThankYouMore, getWhatThisIs());
                    }
                    _editor.showInfo(title, resultMessage);
                }
                catch (BugReportSubmitException e) {
                    // The dialog closes on failure as well, so the error is shown on its own.
                    close();
                    _editor.showError(NLS.bind(Messages.AbstractBugSupportDialog_ErrorSending, getWhatThisIs()));
                    break;
                }
                break;

            // Don't Send closes without writing or submitting anything.
            case IDialogConstants.NO_ID:
                close();
                break;
        }
    }

    /**
     * Configures the shell.
     * 
     * @param shell
     *            the shell
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(_title);
    }

    /**
     * Creates the send and don't send buttons, and the details button if
     * details can be shown.
     * 
     * @param parent
     *            the button bar composite
     */
    protected void createButtonsForButtonBar(Composite parent) {

        // Send is the default button, so Enter submits.
        createButton(parent, IDialogConstants.OK_ID, Messages.AbstractBugSupportDialog_Send, true);

        createButton(parent, IDialogConstants.NO_ID, Messages.AbstractBugSupportDialog_DontSend, false);
        if (_showDetailsOption) {
            _detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, _showReportName, false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IconAndMessageDialog#createMessageArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createMessageArea(Composite c) {
        // The superclass creates the icon and message labels; the report form is added after them
        // in the same parent.
        super.createMessageArea(c);

        // Two-column grid: labels sit in the first column and fields in the second, while
        // full-width rows span both columns.
        _reportComp = new Composite(c, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        _reportComp.setLayout(layout);

        GridData childData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
                | GridData.FILL_BOTH);
        childData.horizontalSpan = 2;
        _reportComp.setLayoutData(childData);
        _reportComp.setFont(c.getFont());

        Label l = new Label(_reportComp, SWT.NONE);
        l.setText(Messages.AbstractBugSupportDialog_YourEmailAddress);

        _emailText = new Text(_reportComp, SWT.BORDER);
        // The email field stretches horizontally but not vertically.
        childData = new GridData(GridData.FILL, 0, true, false);
        _emailText.setLayoutData(childData);

        // The subclass hook may add a label and field pair here, between the email row and the
        // description prompt.
        createSubjectLine(_reportComp);

        {
            // Restore values
            String email = _settings.get(SETTINGS_EMAIL);
            // A missing setting leaves the email field empty.
            if (email != null) {
                _emailText.setText(email);
            }
        }

        l = new Label(_reportComp, SWT.NONE);
        l.setText(getUserEnterText());
        childData = new GridData();
        childData.horizontalSpan = 2;
        l.setLayoutData(childData);

        // The description box takes the spare vertical space, with at least 200 pixels of height.
        _whatText = new Text(_reportComp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP);
        childData = new GridData(GridData.FILL, GridData.FILL, true, true);
        childData.horizontalSpan = 2;
        childData.minimumHeight = 200;
        _whatText.setLayoutData(childData);

        return c;
    }

    /**
     * Default hook that adds no subject row.
     */
    protected void createSubjectLine(Composite parent) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // All content is built by `createMessageArea` directly in `parent`, and no separate
        // dialog-area composite is made.
        createMessageArea(parent);
        return parent;
    }
    
    /**
     * Disposes the details text if it is shown; otherwise it appends a read-only text after the
     * description, filled from the freshly computed report, then resizes the shell.
     */
    private void toggleDetailsArea() {
        if (_detailsText != null) {
            _detailsText.dispose();
            _detailsText = null;
            _detailsButton.setText(_showReportName);
        }
        else {
            _detailsText = new Text(_reportComp, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);

            GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            gd.horizontalSpan = 2;
            _detailsText.setLayoutData(gd);
            // The current widget contents are written first, so the recomputed fields reflect what
            // the user has typed since opening.
            writeToBugReport();

            // _bugReport must be reset since the user may now be sending
            // something different than when it was originally brought up.
            _bugReport.resetCalculatedFields();
            _bugReport.calcFields();
            _detailsText.setText(_bugReport.getInfoToShow());
            _detailsButton.setText(_hideReportName);
        }

        // After a child is added or removed, the shell is laid out and resized to its new
        // preferred size, so it grows or shrinks with the details.
        getShell().layout();
        // The default hint asks for the preferred size after the details text was added or
        // removed.
        Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        getShell().setSize(size);
        GuiUtils.adjustDialogSize(getShell(), getParentShell(), false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#open()
     */
    @Override
    public int open() {
        // In automated mode no shell or widgets are created, and OK is reported at once.
        if (!AUTOMATED_MODE) {
            return super.open();
        }
        setReturnCode(OK);
        return OK;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#close()
     */
    @Override
    public boolean close() {
        // Save values that we entered for the next iteration
        _settings.put(SETTINGS_EMAIL, _emailText.getText());

        // The email is read before `super.close()` disposes the widgets.
        return super.close();
    }
}
