package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.uitest.WorkbenchTest;

/** J5: a node's property sheet applies its change on OK as one undoable change, saved to the file. */
@WorkbenchTest
class PropertiesTest {

    static void texts(Control control, List<Text> found) {
        if (control instanceof Text) {
            found.add((Text) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                texts(child, found);
            }
        }
    }

    @AfterEach
    void reset() {
        PropertySheet._testSheetOpenListener = null;
    }

    @Test
    void okAppliesTheDescriptionAndUndoTakesItBack() throws Exception {
        IFile file = BrowseModelTest.file(BrowseModelTest.project("props"), "maps/p.xml",
                "<node type=\"Map\"><node type=\"Element\" name=\"x\"/></node>");
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        BaseMainNode main = editor.getRuntime().findMainNode(file);
        BaseNode x = main.getChildAt(0);

        // The sheet shows the name and the description; OK is pressed after the description is typed
        List<Text> fields = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        PropertySheet._testSheetOpenListener = dialog -> {
            PropertySheet._testSheetOpenListener = null;
            texts(dialog.getShell(), fields);
            shown.add(fields.get(0).getText());
            Text description = fields.get(1);
            description.setText("changed");
            description.notifyListeners(SWT.FocusOut, new Event());
            ((PropertySheet.PropertySheetDialog) dialog).getOkButton().notifyListeners(SWT.Selection, null);
        };
        editor.showPropertySheet(x, null, null);

        assertEquals(List.of("x"), shown);
        assertEquals("changed", x.getDescription());
        assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8)
                .contains("name=\"x\" description=\"changed\""));
        editor.doUndo();
        assertNull(x.getDescription());
        assertTrue(!new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("changed"));
    }
}
