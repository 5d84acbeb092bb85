/*
 * Drives node property sheets and the SWT field adaptors inside the running workbench. Each sheet
 * test sets a one-shot PropertySheet._testSheetOpenListener before calling showPropertySheet. That
 * listener runs while the dialog is open. It finds the Text fields by walking the shell's widget
 * tree, edits them, fires the events the adaptors react to, and then presses OK or Cancel. After
 * the call returns, the node, the saved file and the operation history's undo stack are checked.
 * The adaptor tests build widgets on a throwaway Shell and check that a ValueHolder and its widget
 * stay in step.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.gui.adapterswt.IntegerAdaptor;
import com.valtano.gui.adapterswt.ListAdaptor;
import com.valtano.gui.adapterswt.RadioButtonAdaptor;
import com.valtano.gui.model.ValueHolder;
import com.valtano.uitest.WorkbenchTest;

/** J5: a node's property sheet applies its change on OK as one undoable change, saved to the file; it refuses an
 * empty name, Cancel changes nothing, a read-only sheet cannot be edited. */
@WorkbenchTest
class PropertiesTest {

    /**
     * Walks the tree depth-first, adding each parent before its children. The resulting order
     * follows the widget tree, which is why the tests can take the first Text as the name field
     * and the second as the description.
     */
    static void controls(Control control, List<Control> found) {
        found.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                controls(child, found);
            }
        }
    }

    /**
     * Collects every control first, then keeps only the Text widgets, so the pre-order from
     * controls is preserved.
     */
    static void texts(Control control, List<Text> found) {
        List<Control> all = new ArrayList<>();
        controls(control, all);
        all.stream().filter(c -> c instanceof Text).forEach(c -> found.add((Text) c));
    }

    @AfterEach
    void reset() {
        // Clears the hook after every test, so a listener left set by a test that failed before
        // its sheet opened cannot fire on another test's sheet.
        PropertySheet._testSheetOpenListener = null;
    }

    @Test
    void okAppliesTheDescriptionAndUndoTakesItBack() throws Exception {
        // The helper writes a Map node with one Element child named x into the "props" project, so
        // getChildAt(0) below is that element.
        IFile file = BrowseModelTest.file(BrowseModelTest.project("props"), "maps/p.xml",
                "<node type=\"Map\"><node type=\"Element\" name=\"x\"/></node>");
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        BaseMainNode main = editor.getRuntime().findMainNode(file);
        BaseNode x = main.getChildAt(0);

        // The sheet shows the name and the description; OK is pressed after the description is typed
        List<Text> fields = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // The hook clears itself first, so it acts on this one sheet only and not on any dialog
        // opened later.
        PropertySheet._testSheetOpenListener = dialog -> {
            PropertySheet._testSheetOpenListener = null;
            texts(dialog.getShell(), fields);
            shown.add(fields.get(0).getText());
            Text description = fields.get(1);
            description.setText("changed");
            // setText alone does not reach the model, as the IntegerAdaptor test shows. FocusOut
            // is the event on which the field commits, so it must fire before OK.
            description.notifyListeners(SWT.FocusOut, new Event());
            ((PropertySheet.PropertySheetDialog) dialog).getOkButton().notifyListeners(SWT.Selection, null);
        };
        // The listener presses OK while the sheet is open, so by the time this call returns the
        // change has already been applied and saved.
        editor.showPropertySheet(x, null, null);

        assertEquals(List.of("x"), shown);
        assertEquals("changed", x.getDescription());
        // The file is checked as text, with the description attribute written right after the
        // name.
        assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8)
                .contains("name=\"x\" description=\"changed\""));
        editor.doUndo();
        // The node had no description before, so undo restores null and the attribute disappears
        // from the file again.
        assertNull(x.getDescription());
        assertTrue(!new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("changed"));
        editor.doRedo();
        assertEquals("changed", x.getDescription());
    }

    @Test
    void anEmptyNameKeepsOkOffCancelChangesNothingAndReadOnlySheetsCannotBeEdited() throws Exception {
        IFile file = BrowseModelTest.file(BrowseModelTest.project("props"), "maps/q.xml",
                "<node type=\"Map\"><node type=\"Element\" name=\"x\" description=\"d\"/></node>");
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        BaseNode x = editor.getRuntime().findMainNode(file).getChildAt(0);
        // The top of the undo stack before any sheet opens; the later assertSame checks prove that
        // Cancel and an unchanged OK add no operation.
        IUndoableOperation lastChange = OperationHistoryFactory.getOperationHistory()
                .getUndoOperation(editor.getCurrentUndoContext());

        List<String> shown = new ArrayList<>();
        PropertySheet._testSheetOpenListener = dialog -> {
            PropertySheet._testSheetOpenListener = null;
            PropertySheet.PropertySheetDialog sheet = (PropertySheet.PropertySheetDialog) dialog;
            List<Text> fields = new ArrayList<>();
            texts(dialog.getShell(), fields);
            // An empty name together with a committed new description: the sheet must show the
            // NameEmpty message and disable OK, and Cancel must then leave both the name x and the
            // description d as they were.
            fields.get(0).setText("");
            fields.get(1).setText("other");
            fields.get(1).notifyListeners(SWT.FocusOut, new Event());
            shown.add(sheet.getErrorMessage());
            shown.add(String.valueOf(sheet.getOkButton().isEnabled()));
            sheet.getCancelButton().notifyListeners(SWT.Selection, new Event());
        };
        editor.showPropertySheet(x, null, null);
        assertEquals(List.of(com.valtano.base.Messages.BaseNodeImpl_NameEmpty, "false"), shown);
        assertEquals("x", x.getName());
        assertEquals("d", x.getDescription());
        assertSame(lastChange, OperationHistoryFactory.getOperationHistory()
                .getUndoOperation(editor.getCurrentUndoContext()));
        // OK with nothing changed is no change to undo either
        PropertySheet._testSheetOpenListener = dialog -> {
            PropertySheet._testSheetOpenListener = null;
            ((PropertySheet.PropertySheetDialog) dialog).getOkButton().notifyListeners(SWT.Selection, new Event());
        };
        editor.showPropertySheet(x, null, null);
        assertSame(lastChange, OperationHistoryFactory.getOperationHistory()
                .getUndoOperation(editor.getCurrentUndoContext()));

        List<Boolean> editable = new ArrayList<>();
        PropertySheet._testSheetOpenListener = dialog -> {
            PropertySheet._testSheetOpenListener = null;
            List<Text> fields = new ArrayList<>();
            texts(dialog.getShell(), fields);
            // Only the first two fields, name and description, are checked. OK is pressed
            // afterwards so that the sheet closes.
            fields.subList(0, 2).forEach(text -> editable.add(text.getEditable()));
            ((PropertySheet.PropertySheetDialog) dialog).getOkButton().notifyListeners(SWT.Selection, new Event());
        };
        editor.showPropertySheetReadOnly(x);
        assertEquals(List.of(false, false), editable);

        // The sheet of a file is the workbench's property dialog
        List<Object> dialogs = new ArrayList<>();
        PropertySheet._testSheetOpenListener = dialog -> {
            PropertySheet._testSheetOpenListener = null;
            dialogs.add(dialog);
            // A file's sheet is a different dialog type, so it is closed through the display's
            // queue once its event loop runs, not through getOkButton.
            Display.getCurrent().asyncExec(dialog::close);
        };
        editor.showPropertySheet(file);
        // Exactly one call shows that the hook fired once for the file's sheet.
        assertEquals(1, dialogs.size());
    }

    @Test
    void integerFieldsConvertTheirTextWhenCommitted() {
        Shell shell = new Shell(Display.getCurrent());
        try {
            ValueHolder value = new ValueHolder();
            value.setValue(1234);
            Text text = new Text(shell, SWT.BORDER);
            new IntegerAdaptor(text, value);
            assertEquals("1234", text.getText());
            text.setText("12.9");
            // Before FocusOut the model still holds 1234. On commit, "12.9" becomes 12, dropping
            // the fraction, and an empty text becomes 0.
            assertEquals(1234, value.getValue());
            text.notifyListeners(SWT.FocusOut, new Event());
            assertEquals(12, value.getValue());
            text.setText("");
            text.notifyListeners(SWT.FocusOut, new Event());
            assertEquals(0, value.getValue());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void radioAndListFieldsFollowTheModel() throws Exception {
        IFile file = BrowseModelTest.file(BrowseModelTest.project("props"), "maps/l.xml",
                "<node type=\"Map\"><node type=\"Element\" name=\"x\"/><node type=\"Element\" name=\"y\"/></node>");
        BaseMainNode main = AppEditorHelper.getEditor().getRuntime().findMainNode(file);
        Shell shell = new Shell(Display.getCurrent());
        try {
            // Choosing radio b: SWT tells both b and the radio a that it leaves
            ValueHolder choice = new ValueHolder();
            choice.setValue("a");
            Button a = new Button(shell, SWT.RADIO);
            Button b = new Button(shell, SWT.RADIO);
            new RadioButtonAdaptor(a, choice, "a");
            new RadioButtonAdaptor(b, choice, "b");
            a.setSelection(false);
            b.setSelection(true);
            // SWT sends Selection to both the newly chosen radio and the one it leaves. Sending
            // a's event last shows that an unselected button does not write its own value "a" back
            // over "b".
            b.notifyListeners(SWT.Selection, new Event());
            a.notifyListeners(SWT.Selection, new Event());
            assertEquals("b", choice.getValue());

            // The list shows the model's selection as it changes
            ValueHolder selected = new ValueHolder();
            selected.setValue(List.of(main.getChildAt(0)));
            org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(shell, SWT.MULTI);
            // The adaptor gets the items x and y and the initial selection [x], so index 0 is
            // selected at first.
            new ListAdaptor(list, selected, new Object[] { main.getChildAt(0), main.getChildAt(1) },
                    List.of(main.getChildAt(0)));
            assertArrayEquals(new int[] { 0 }, list.getSelectionIndices());
            // Only the model changes here and no widget event fires, so the move to index 1 shows
            // that the adaptor follows ValueHolder changes.
            selected.setValue(List.of(main.getChildAt(1)));
            assertArrayEquals(new int[] { 1 }, list.getSelectionIndices());
        } finally {
            shell.dispose();
        }
    }
}
