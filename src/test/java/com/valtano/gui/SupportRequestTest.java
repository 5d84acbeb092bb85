/*
 * Sends support requests and bug reports to a support server script started once for the class
 * with StubProcess, giving it a temporary directory where it stores each ticket as ticket-N.txt.
 * stopServer clears the URL property and the proxy preferences, turns batch mode off and stops the
 * process. sendFromDialog runs the supportRequest command, fills in the dialog and presses Send.
 * storedReport reads the ticket file named in the server's answer. The tests cover a successful
 * send, an unreachable URL, and a report that can only reach the server through the proxy set on
 * the Internet preference page.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.Environment;
import com.valtano.uitest.WorkbenchTest;
import com.valtano.util.AbstractBugReport;
import com.valtano.util.BugReport;

/** J10 (and J8's Internet page): support requests go to the support server stand-in. */
@WorkbenchTest
class SupportRequestTest {
    private static StubProcess _server;
    private static Path _reports;
    private static MainAppEditor _editor;

    @BeforeAll
    static void startServer() throws Exception {
        _reports = Files.createTempDirectory("reports");
        _server = StubProcess.start("support-server/SupportServer.java", _reports.toString());
        _editor = (MainAppEditor) AppEditorHelper.getEditor();
        // In batch mode the outcome of a send is read from AppEditorImpl._testModeSeverity and
        // _testModeMessage.
        Environment.setBatchTestMode(true);
    }

    @AfterAll
    static void stopServer() {
        Environment.setBatchTestMode(false);
        // Clears the URL property so that other test classes do not send to this server.
        System.clearProperty(AbstractBugReport.URL_PROPERTY);
        _editor.getPreferenceStore().setToDefault("proxyHost");
        _editor.getPreferenceStore().setToDefault("proxyPort");
        _server.close();
    }

    /** The stored report of the ticket that the server's answer names. */
    private static String storedReport(String answer) throws Exception {
        // For an answer naming "ticket 42", this reads ticket-42.txt from the reports directory.
        // If no ticket number is found, the assertion fails and shows the whole answer.
        Matcher m = Pattern.compile("ticket (\\d+)").matcher(answer);
        assertTrue(m.find(), answer);
        return Files.readString(_reports.resolve("ticket-" + m.group(1) + ".txt"));
    }

    /** Help > Support Request: fills in the dialog and sends it. */
    private static void sendFromDialog(String subject) throws Throwable {
        // Resets the message so a value from an earlier send cannot satisfy this test's checks.
        AppEditorImpl._testModeMessage = null;
        DialogDriver.drive(SupportRequestDialog.class, () -> {
            try {
                PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.valtano.gui.supportRequest", null);
            } catch (Exception e) {
                // executeCommand throws checked exceptions that the Runnable cannot declare, so
                // they are wrapped.
                throw new IllegalStateException(e);
            }
        }, shell -> {
            // The dialog is taken from the shell's data to reach its text fields directly.
            SupportRequestDialog dialog = (SupportRequestDialog) shell.getData();
            dialog._emailText.setText("user@example.com");
            dialog._subjectText.setText(subject);
            dialog._whatText.setText("Save does nothing.");
            GuiUtils.pushButton(DialogDriver.button(shell, Messages.AbstractBugSupportDialog_Send));
        });
    }

    @Test
    void supportRequestIsSentAndTheServersAnswerShown() throws Throwable {
        System.setProperty(AbstractBugReport.URL_PROPERTY, _server.url("/support"));
        sendFromDialog("Cannot save");
        assertEquals(IStatus.INFO, AppEditorImpl._testModeSeverity);
        String report = storedReport(AppEditorImpl._testModeMessage);
        // Each field of the dialog and the version, issue flag and Java version must appear as a
        // line in the stored report.
        for (String line : List.of("Subject: Cannot save", "E-mail: user@example.com", "What happened: Save does nothing.",
            "Version: " + _editor.getVersion(), "New issue: true", "Java: " + System.getProperty("java.version"))) {
            assertTrue(report.contains(line), line + " in " + report);
        }
    }

    @Test
    void unreachableServerShowsTheSendingError() throws Throwable {
        // freePort returns a port nothing listens on, so the send fails and the dialog's error
        // message, bound with the request's name, is shown with ERROR severity.
        System.setProperty(AbstractBugReport.URL_PROPERTY, "http://localhost:" + StubProcess.freePort() + "/support");
        sendFromDialog("Cannot save");
        assertEquals(IStatus.ERROR, AppEditorImpl._testModeSeverity);
        assertEquals(NLS.bind(Messages.AbstractBugSupportDialog_ErrorSending, Messages.SupportRequestDialog_supportRequest),
            AppEditorImpl._testModeMessage);
    }

    @Test
    void bugReportGoesThroughTheProxyOfTheInternetPage() throws Exception {
        PreferenceDialog prefs = PreferencesUtil.createPreferenceDialogOn(_editor.getShell(),
            "com.valtano.gui.preferences.internet", null, null);
        // Opens the preference dialog without blocking so the test can work on its page.
        prefs.setBlockOnOpen(false);
        prefs.open();
        InternetPreferencePage page = (InternetPreferencePage) prefs.getSelectedPage();
        List<Text> texts = texts((Composite) page.getControl());
        // The page's Text widgets are taken in tree order: the first is the proxy host, the second
        // the port.
        texts.get(0).setText("localhost");
        // A port that is not a number is refused with the page's message
        texts.get(1).setText("80x");
        // KeyUp makes the page check the port. "80x" is not a number, so the page becomes invalid
        // and shows an error message.
        texts.get(1).notifyListeners(SWT.KeyUp, new Event());
        assertFalse(page.isValid());
        assertNotNull(page.getErrorMessage());
        texts.get(1).setText(String.valueOf(_server._port));
        texts.get(1).notifyListeners(SWT.KeyUp, new Event());
        assertTrue(page.isValid());
        // performOk stores the host and port, which stopServer later resets to their defaults.
        page.performOk();
        prefs.close();

        // Only the proxy (the stand-in itself) can take the report: nothing listens on the URL's port
        System.setProperty(AbstractBugReport.URL_PROPERTY, "http://localhost:" + StubProcess.freePort() + "/support");
        // The status message holds two lines; the stored subject is only the first line, "Disk
        // full".
        BugReport report = _editor.createBugReport(new Status(IStatus.ERROR, _editor.getPluginId(), "Disk full\nat line 3",
            new IllegalStateException("no space")));
        String stored = storedReport(report.submit());
        assertTrue(stored.contains("Subject: Disk full\n"), stored);
        assertTrue(stored.contains("java.lang.IllegalStateException: no space"), stored);
    }

    /**
     * Collects Text widgets depth-first in child order, descending into nested composites.
     */
    private static List<Text> texts(Composite c) {
        return Arrays.stream(c.getChildren()).flatMap(ch -> ch instanceof Text ? List.of((Text) ch).stream()
            : ch instanceof Composite ? texts((Composite) ch).stream() : List.<Text>of().stream()).toList();
    }
}
