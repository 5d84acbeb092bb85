/*
 * Opens the licence-key dialog from the Help action with the licence URL pointed at a local server
 * process started from a Java source. It checks the dialog's product text, that OK is enabled only
 * once a key is typed, and that pressing it ends with an error containing "refused". In batch test
 * mode the editor's message and severity are read back from the static _testModeMessage and
 * _testModeSeverity fields.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.Environment;
import com.valtano.license.LicenseManager;
import com.valtano.uitest.WorkbenchTest;

/** J11: Help's licence entry asks for a key, and the licence server stand-in refuses it. */
@WorkbenchTest
class LicenseKeyTest {

    @Test
    void keyDialogNeedsTextAndTheServerRefusesTheKey() throws Throwable {
        GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        try (StubProcess server = StubProcess.start("license-server/LicenseServer.java")) {
            System.setProperty(LicenseManager.URL_PROPERTY, server.url("/license"));
            Environment.setBatchTestMode(true);
            // Cleared so a message left by an earlier test cannot satisfy the final assertion.
            AppEditorImpl._testModeMessage = null;
            DialogDriver.drive(LicenseKeyDialog.class,
                editor.getWindowActions().getActionById(editor.getPluginId() + ".license")::run, shell -> {
                    LicenseKeyDialog dialog = (LicenseKeyDialog) shell.getData();
                    // The title ends with the licensed product description, and that description
                    // must equal the editor's capabilities description.
                    assertTrue(shell.getText().endsWith(dialog._lm.getLicensedCode().getProductDescription()));
                    assertEquals(editor.getCapabilities().getDescription(),
                        dialog._lm.getLicensedCode().getProductDescription());
                    Button ok = DialogDriver.button(shell, IDialogConstants.OK_LABEL);
                    assertFalse(ok.isEnabled());
                    dialog._keyText.setText("ABCD-1234");
                    assertTrue(ok.isEnabled());
                    GuiUtils.pushButton(ok);
                });
            assertEquals(IStatus.ERROR, AppEditorImpl._testModeSeverity);
            assertTrue(AppEditorImpl._testModeMessage.contains("refused"), AppEditorImpl._testModeMessage);
        }
        finally {
            // Undone in finally, after the server is closed, even if an assertion fails.
            Environment.setBatchTestMode(false);
            System.clearProperty(LicenseManager.URL_PROPERTY);
        }
    }
}
