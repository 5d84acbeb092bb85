/*
 * Exercises the editor's message dialogs, each opened through DialogDriver, which runs an action
 * and hands the open dialog's shell to a callback. What the callback sees is copied into small
 * arrays, because lambdas can capture only effectively final locals, and is asserted after the
 * dialog closes. The tests cover an error message with its bug-report button, a question with
 * radio choices, and the bug-report dialog.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.uitest.WorkbenchTest;

/** J10: the editor's messages are scrollable and copyable; a bug report's text goes to the clipboard. */
@WorkbenchTest
class MessagesTest {
    /**
     * The clipboard text each test checks is read back through this editor.
     */
    private final AppEditorImpl _editor = (AppEditorImpl) AppEditorHelper.getEditor();

    @Test
    void errorMessageIsCopyableAndItsButtonPutsTheBugReportOnTheClipboard() throws Throwable {
        // Slot 0 takes the error message text, slot 1 the scrollable output.
        String[] shown = new String[2];
        DialogDriver.drive(MessageDialog.class, () -> _editor.showError("Cannot save", new IOException("Disk full")),
            shell -> {
                Text message = DialogDriver.find(shell, Text.class).get(0);
                shown[0] = message.getText();
                // A read-only Text lets the user select and copy the message but not edit it; its
                // grandparent is the ScrolledComposite that scrolls it.
                assertTrue((message.getStyle() & SWT.READ_ONLY) != 0);
                assertInstanceOf(ScrolledComposite.class, message.getParent().getParent());
                GuiUtils.pushButton(DialogDriver.button(shell, Messages.AppEditorImpl_CopyBugReportToClipboard));
            });
        // Title and exception message are joined by a colon and a blank line.
        assertEquals("Cannot save:\n\nDisk full", shown[0]);
        String report = _editor.getClipboardText();
        // The report's subject is the exception's toString, class name included.
        assertTrue(report.startsWith("Subject: java.io.IOException: Disk full\n"), report);

        // Long output scrolls (ScrollableErrorDialog); the test harness turns such dialogs off
        boolean automated = ErrorDialog.AUTOMATED_MODE;
        // AUTOMATED_MODE is a static flag, so its old value is restored in finally for the other
        // tests.
        ErrorDialog.AUTOMATED_MODE = false;
        try {
            DialogDriver.drive(ScrollableErrorDialog.class, () -> _editor.showMessage("Output", "a\nb"), shell -> {
                Text text = DialogDriver.find(shell, Text.class).get(0);
                shown[1] = text.getText();
                assertInstanceOf(ScrolledComposite.class, text.getParent().getParent());
            });
        } finally {
            ErrorDialog.AUTOMATED_MODE = automated;
        }
        assertEquals("a\nb", shown[1]);
    }

    @Test
    void questionWithChoicesGivesTheChosenIndexOrMinusOne() throws Throwable {
        // A one-slot array so the lambda can store the returned index.
        int[] answer = new int[1];
        String[] choices = { "mine", "theirs" };
        DialogDriver.drive(MessageDialog.class, () -> answer[0] = _editor.showQuestion("Merge", "Which?", choices, 0),
            shell -> {
                List<Button> radios = DialogDriver.find(shell, Button.class).stream()
                    .filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
                // The default index 0 preselects the first radio.
                assertTrue(radios.get(0).getSelection());
                // Choosing the second radio: both the chosen and the left one are told
                radios.get(0).setSelection(false);
                radios.get(1).setSelection(true);
                // setSelection sends no events, so Selection is sent to both radios, the newly
                // chosen one and the one left.
                radios.get(1).notifyListeners(SWT.Selection, new Event());
                radios.get(0).notifyListeners(SWT.Selection, new Event());
                GuiUtils.pushButton(DialogDriver.button(shell, IDialogConstants.OK_LABEL));
            });
        // OK returns the index in choices of the selected radio.
        assertEquals(1, answer[0]);
        DialogDriver.drive(MessageDialog.class, () -> answer[0] = _editor.showQuestion("Merge", "Which?", choices, 0),
            shell -> GuiUtils.pushButton(DialogDriver.button(shell, IDialogConstants.CANCEL_LABEL)));
        // Cancel gives -1 even though a radio is selected.
        assertEquals(-1, answer[0]);
    }

    @Test
    void bugReportDialogShowsTheReportAndCopiesIt() throws Throwable {
        IStatus status = new Status(IStatus.ERROR, _editor.getPluginId(), "Index broken",
            new IllegalStateException("bad index"));
        String[] shown = new String[1];
        DialogDriver.drive(BugReportDialog.class, () -> BugReportDialog.openBugReport(status, _editor), shell -> {
            shown[0] = DialogDriver.find(shell, Text.class).get(0).getText();
            GuiUtils.pushButton(DialogDriver.button(shell, Messages.BugReportDialog_CopyToClipboard));
        });
        // The subject comes from the status message; the exception appears further down the text.
        assertTrue(shown[0].startsWith("Subject: Index broken\n"), shown[0]);
        assertTrue(shown[0].contains("java.lang.IllegalStateException: bad index"), shown[0]);
        // The copy button puts exactly the shown text on the clipboard.
        assertEquals(shown[0], _editor.getClipboardText());
    }
}
