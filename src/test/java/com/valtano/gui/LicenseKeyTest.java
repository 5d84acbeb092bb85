package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.license.LicenseManager;
import com.valtano.license.LicensedCode;
import com.valtano.uitest.WorkbenchTest;

/** J11: the licence key dialog, and the licence server stand-in that refuses every key. */
@WorkbenchTest
class LicenseKeyTest {

    @Test
    void keyDialogNeedsTextAndTheServerRefusesTheKey() throws Exception {
        GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        LicenseManager lm = new LicenseManager(new LicensedCode(editor.getCapabilities().getDescription()));
        LicenseKeyDialog dialog = new LicenseKeyDialog(editor, lm, "msg",
            new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        assertTrue(shell.getText().endsWith(editor.getCapabilities().getDescription()), shell.getText());
        Button ok = okButton(shell);
        assertFalse(ok.isEnabled());
        dialog._keyText.setText("ABCD-1234");
        assertTrue(ok.isEnabled());
        assertEquals("ABCD-1234", dialog.getKey());
        dialog.close();

        try (StubProcess server = StubProcess.start("license-server/LicenseServer.java")) {
            System.setProperty(LicenseManager.URL_PROPERTY, server.url("/license"));
            IStatus status = lm.register("ABCD-1234");
            assertEquals(IStatus.ERROR, status.getSeverity());
            assertTrue(status.getMessage().contains("refused"), status.getMessage());
        }
        finally {
            System.clearProperty(LicenseManager.URL_PROPERTY);
        }
    }

    private static Button okButton(Composite c) {
        for (Control ch : c.getChildren()) {
            if (ch instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) ch).getText())) {
                return (Button) ch;
            }
            Button b = ch instanceof Composite ? okButton((Composite) ch) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
