/*
 * Drives the Logger preference page and checks that its choices reach the root java.util.logging
 * logger. chooseAndOk opens the preference dialog on that page without blocking, picks a content
 * level in the first combo and a destination in the second, then presses OK. The test checks the
 * logger's level and handler type for two settings. Its finally step puts back INFO on the console
 * so later tests do not log at another level or to a file.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.LoggerSupport;
import com.valtano.uitest.WorkbenchTest;

/** J8: the Logger page's content and destination are applied to the logging on OK. */
@WorkbenchTest
class LoggerPreferenceTest {

    /**
     * content is picked in the first combo and dest in the second; a label a combo lacks gives
     * index -1, which Combo.select ignores, leaving the old choice.
     */
    private static void chooseAndOk(String content, String dest) {
        GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        PreferenceDialog prefs = PreferencesUtil.createPreferenceDialogOn(editor.getShell(),
            "com.valtano.gui.preferences.logger", null, null);
        // Without this, open would run its own event loop and block until the dialog closed.
        prefs.setBlockOnOpen(false);
        prefs.open();
        LoggerPreferencePage page = (LoggerPreferencePage) prefs.getSelectedPage();
        List<Combo> combos = combos((Composite) page.getControl());
        for (int i = 0; i < 2; i++) {
            Combo combo = combos.get(i);
            combo.select(Arrays.asList(combo.getItems()).indexOf(i == 0 ? content : dest));
            // select sends no event, so a Selection event is sent by hand for the page's listeners
            // to see the change.
            combo.notifyListeners(SWT.Selection, null);
        }
        page.performOk();
        prefs.close();
    }

    @Test
    void contentAndDestinationAreAppliedToTheRootLogger() {
        Logger root = Logger.getLogger("");
        try {
            chooseAndOk("DEBUG", "console");
            // DEBUG maps to FINE and ERROR to SEVERE; a single console handler shows earlier
            // handlers were replaced, not added to.
            assertEquals(Level.FINE, root.getLevel());
            assertEquals(1, root.getHandlers().length);
            assertInstanceOf(ConsoleHandler.class, root.getHandlers()[0]);

            chooseAndOk("ERROR", "file");
            assertEquals(Level.SEVERE, root.getLevel());
            assertInstanceOf(FileHandler.class, root.getHandlers()[0]);
            // The file handler writes LoggerSupport.LOG_FILE in the GUI plugin's state location.
            assertTrue(Platform.getStateLocation(Platform.getBundle(GuiPlugin.PLUGIN_ID))
                .append(LoggerSupport.LOG_FILE).toFile().exists());
        }
        finally {
            chooseAndOk("INFO", "console");
        }
        assertEquals(Level.INFO, root.getLevel());
    }

    /**
     * Collects Combos depth-first in child order, descending into nested composites, so index 0
     * and 1 follow the page's layout order.
     */
    private static List<Combo> combos(Composite c) {
        return Arrays.stream(c.getChildren()).flatMap(ch -> ch instanceof Combo ? List.of((Combo) ch).stream()
            : ch instanceof Composite ? combos((Composite) ch).stream() : List.<Combo>of().stream()).toList();
    }
}
