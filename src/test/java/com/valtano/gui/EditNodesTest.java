/*
 * Drives node editing through workbench command handlers, the tree's cell modifier and a drop
 * assistant, then checks the node model, the undo history and the XML the files are saved as. The
 * first two tests open a main node editor on a file made with the BrowseModelTest helpers and
 * close it in finally without saving again; the third works in the navigator. The helpers
 * answerDialog, escape and saved let a test answer a message dialog from a timer, send Escape to
 * the open cell editor, and compare saved XML with the whitespace between tags removed. Every file
 * is written afresh at the start, so edits from an earlier run do not carry over.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.uitest.UiThreadExtension;
import com.valtano.uitest.WorkbenchTest;

/** J4: editing node trees in the main node editor and in the navigator: undoable changes, saved to the files. */
@WorkbenchTest
class EditNodesTest {

    @Test
    void copyPasteDeleteUndoRedoAndSaveInTheMainNodeEditor() throws Exception {
        // e.xml is a Map holding x, which holds y, followed by an empty z.
        IFile file = BrowseModelTest.file(BrowseModelTest.project("edit"), "maps/e.xml", "<node type=\"Map\">"
                + "<node type=\"Element\" name=\"x\"><node type=\"Element\" name=\"y\"/></node>"
                + "<node type=\"Element\" name=\"z\"/></node>");
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        BaseMainNode main = editor.getRuntime().findMainNode(file);
        BaseNode x = main.getChildAt(0);
        BaseNode z = main.getChildAt(1);

        // uiOpen opens the editor that findOpenEditor then returns; the handler service comes from
        // that editor's site, so the commands act on its selected tree once the editor has focus.
        main.uiOpen();
        MainNodeEditor part = (MainNodeEditor) editor.findOpenEditor(main);
        TreeImpl tree = (TreeImpl) part.getSelectedTree();
        IHandlerService handlers = part.getSite().getService(IHandlerService.class);
        try {
            part.setFocus();
            // A paste with nothing on the clipboard does nothing
            LocalSelectionTransfer.getTransfer().setSelection(null);
            editor.resetClipboard();
            z.uiPaste(tree);
            assertEquals(0, z.getChildCount());
            tree.userSelectNode(x.getChildAt(0));
            // Copy puts the node on the clipboard as XML text, which is why that text contains
            // name="y".
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_COPY, null);
            assertTrue(editor.getClipboardText().contains("name=\"y\""), editor.getClipboardText());
            tree.userSelectNode(z);
            // Pasting onto the selected z adds the copy of y as z's child and makes the editor
            // dirty.
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE, null);
            assertEquals("y", z.getChildAt(0).getName());
            assertTrue(part.isDirty());

            tree.userSelectNode(x);
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_DELETE, null);
            // Events are flushed so the tree catches up with the deletion. The main node's item
            // then has a single child item, z.
            UiThreadExtension.processEvents();
            assertTrue(x.isDeleted());
            assertEquals(1, main.getChildCount());
            assertEquals(1, tree.getSwtTree().getItem(0).getItemCount());

            // Undo works backwards: the first call brings x back, the second takes the pasted y
            // out of z, and redo puts y back.
            editor.doUndo();
            assertFalse(x.isDeleted());
            editor.doUndo();
            assertEquals(0, z.getChildCount());
            editor.doRedo();
            assertEquals(1, z.getChildCount());

            part.doSave(null);
            assertFalse(part.isDirty());
            String saved = new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
            // The saved XML is indented, so y sits on its own line, four spaces in, under z.
            assertTrue(saved.contains("<node type=\"Element\" name=\"z\">\n    <node type=\"Element\" name=\"y\"/>"),
                    saved);

            // A paste into a text field puts the clipboard text at the field's cursor
            Shell shell = new Shell(part.getSite().getShell());
            Text text = new Text(shell, SWT.SINGLE);
            text.setText("ab");
            text.setSelection(1);
            // The caret is at 1 in ab. A paste event whose widget is the text field inserts the
            // clipboard text X there, giving aXb, rather than pasting nodes.
            editor.getClipboard().setContents(new Object[] { "X" }, new Transfer[] { TextTransfer.getInstance() });
            Event paste = new Event();
            paste.widget = text;
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE, paste);
            assertEquals("aXb", text.getText());
            shell.dispose();
        } finally {
            // Closing with save false throws away any edits left unsaved.
            part.getSite().getPage().closeEditor(part, false);
        }
    }

    /**
     * Removing whitespace between tags lets checks ignore the indentation the save writes; for
     * example, >\n    < becomes ><.
     */
    static String saved(IFile file) throws Exception {
        return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><").trim();
    }

    /** Answers the next message dialog with the button, once it is open; the dialog's texts go to the list. */
    static void answerDialog(String button, List<String> texts) {
        Display display = Display.getCurrent();
        // Polls every 100 ms until a visible shell whose data is a MessageDialog appears. It must
        // be set up before the step that leads to the dialog, so the timer fires while that dialog
        // is open.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                Shell shell = Arrays.stream(display.getShells())
                        .filter(s -> s.isVisible() && s.getData() instanceof MessageDialog).findFirst().orElse(null);
                if (shell == null) {
                    display.timerExec(100, this);
                    return;
                }
                List<Control> controls = new ArrayList<>();
                PropertiesTest.controls(shell, controls);
                // All label texts are added before any text field's text, whatever the controls'
                // order in the shell.
                controls.stream().filter(c -> c instanceof Label).forEach(c -> texts.add(((Label) c).getText()));
                controls.stream().filter(c -> c instanceof Text).forEach(c -> texts.add(((Text) c).getText()));
                // The button is pressed by sending it a Selection event; if no button has that
                // label, orElseThrow throws inside the timer.
                controls.stream().filter(c -> c instanceof Button && ((Button) c).getText().equals(button))
                        .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            }
        });
    }

    @Test
    void newNodesAreNamedInPlaceByTheRulesAndPastesGoWhereTheySay() throws Exception {
        IFile file = BrowseModelTest.file(BrowseModelTest.project("edit"), "maps/n.xml", "<node type=\"Map\">"
                + "<node type=\"Element\" name=\"x\"><node type=\"Element\" name=\"y\"/></node>"
                + "<node type=\"Element\" name=\"z\"/></node>");
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        BaseMainNode main = editor.getRuntime().findMainNode(file);
        BaseNode x = main.getChildAt(0);
        BaseNode z = main.getChildAt(1);
        main.uiOpen();
        MainNodeEditor part = (MainNodeEditor) editor.findOpenEditor(main);
        TreeImpl tree = (TreeImpl) part.getSelectedTree();
        IHandlerService handlers = part.getSite().getService(IHandlerService.class);
        List<String> texts = new ArrayList<>();
        try {
            part.setFocus();
            // A new node is named in the tree: an empty name and a sibling's name are refused with their messages
            x.getBaseTypeNode().createChildNode(tree, x, null, 1);
            BaseNode named = x.getChildAt(1);
            answerDialog("OK", texts);
            // An empty name is refused with the NameEmpty message, which is answered with OK.
            tree.getTreeViewer().getCellModifier().modify(tree.getSwtTree().getSelection()[0], "name", "");
            UiThreadExtension.processEvents();
            assertTrue(texts.contains(com.valtano.base.Messages.BaseNodeImpl_NameEmpty), texts.toString());
            answerDialog("Cancel", texts);
            // The sibling's name y is refused with a duplicate-name message; answering Cancel
            // drops the new node, so it has no name and x keeps only y.
            tree.getTreeViewer().getCellModifier().modify(tree.getSwtTree().getSelection()[0], "name", "y");
            UiThreadExtension.processEvents();
            assertTrue(texts.contains("There is already a node named \"y\" here."), texts.toString());
            assertTrue(named.getName() == null && x.getChildCount() == 1, "the refused node went away");
            // Escape on a new node warns of the empty name: Cancel drops the node and ends the naming,
            // OK opens the name editor again
            texts.clear();
            x.getBaseTypeNode().createChildNode(tree, x, null, 1);
            answerDialog("Cancel", texts);
            // Escape on the unnamed node warns of the empty name. Cancel removes the node, after
            // which the cell modifier refuses to edit x's name.
            escape(tree);
            assertTrue(texts.contains(com.valtano.base.Messages.BaseNodeImpl_NameEmpty), texts.toString());
            assertEquals(1, x.getChildCount());
            assertFalse(tree.getTreeViewer().getCellModifier().canModify(x, "name"));
            x.getBaseTypeNode().createChildNode(tree, x, null, 1);
            // Here OK reopens the name editor after Escape, so the next modify names the node
            // nova; undo then removes that node.
            answerDialog("OK", texts);
            escape(tree);
            tree.getTreeViewer().getCellModifier().modify(tree.getSwtTree().getSelection()[0], "name", "nova");
            assertEquals("nova", x.getChildAt(1).getName());
            editor.doUndo();
            assertEquals(1, x.getChildCount());
            x.getBaseTypeNode().createChildNode(tree, x, null, 1);
            // A valid name typed with no dialog is taken at once, and undo again leaves x with y
            // alone.
            tree.getTreeViewer().getCellModifier().modify(tree.getSwtTree().getSelection()[0], "name", "w");
            assertEquals("w", x.getChildAt(1).getName());
            editor.doUndo();
            assertEquals(1, x.getChildCount());
            // A node whose own name check lets a sibling's name through is refused by its parent,
            // and takes the name typed next
            BaseTypeNode lax = new BaseTypeNode(editor.getRuntime(), "Element", "element", null, LaxNode.class, 0, 1, 3);
            lax.setGuiHandlerClass(BaseTypeNodeGuiHandler.class);
            lax.createChildNode(tree, x, null, 1);
            // LaxNode accepts y itself, so only the parent's check refuses it; the node then takes
            // the next name typed, v.
            tree.getTreeViewer().getCellModifier().modify(tree.getSwtTree().getSelection()[0], "name", "y");
            UiThreadExtension.processEvents();
            tree.getTreeViewer().getCellModifier().modify(tree.getSwtTree().getSelection()[0], "name", "v");
            assertEquals("v", x.getChildAt(1).getName());
            editor.doUndo();

            // Paste as sibling goes after the node, paste as parent takes the node's place with the node under it
            part.getSite().getShell().forceActive();
            part.setFocus();
            tree.userSelectNode(x.getChildAt(0));
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_COPY, null);
            tree.userSelectNode(z);
            // Pasting as sibling puts a copy of y after z. Pasting as parent then wraps z in a
            // further copy, named y_1 because the first copy already has the name y. The saved
            // file ends with y_1 holding z, followed by y.
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTESIBLING, null);
            tree.userSelectNode(z);
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTEPARENT, null);
            part.doSave(null);
            String pasted = "<node type=\"Element\" name=\"y_1\"><node type=\"Element\" name=\"z\"/></node>"
                    + "<node type=\"Element\" name=\"y\"/></node>";
            assertTrue(saved(file).endsWith(pasted), saved(file));
            // The paste as parent is one change of several steps
            editor.doUndo();
            // A single undo reverts the whole paste as parent: z is back beside x and the pasted
            // sibling y, in the order x, z, y.
            assertEquals(List.of("x", "z", "y"), Arrays.stream(main.childrenArray()).map(n -> ((BaseNode) n).getName()).toList());
            editor.doRedo();
            // Redo restores y_1 in second place, with z under it.
            assertEquals("y_1/z", main.getChildAt(1).getName() + "/" + main.getChildAt(1).getChildAt(0).getName());

            // A paste that the rules refuse shows why
            tree.userSelectNode(main);
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_COPY, null);
            tree.userSelectNode(x);
            AppEditorImpl.resetTestErrors();
            Environment.setBatchTestMode(true);
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE, null);
            assertEquals("A Map cannot be put under the Element \"x\".", AppEditorImpl._testModeMessage);
            assertEquals(1, x.getChildCount());
        } finally {
            // Batch test mode is reset in finally so it cannot leak into later tests, even when an
            // assertion fails.
            Environment.setBatchTestMode(false);
            part.getSite().getPage().closeEditor(part, false);
        }
    }

    /**
     * Sends an Escape key-down to the control of the viewer's first cell editor, then flushes
     * events so the reaction, and any dialog it opens, is processed before the caller goes on.
     */
    static void escape(TreeImpl tree) {
        Event escape = new Event();
        escape.character = SWT.ESC;
        escape.keyCode = SWT.ESC;
        tree.getTreeViewer().getCellEditors()[0].getControl().notifyListeners(SWT.KeyDown, escape);
        UiThreadExtension.processEvents();
    }

    /** A node whose setName leaves the sibling check to its parent's checkForDuplicateName. */
    public static class LaxNode extends BaseNodeImpl {
        public LaxNode(BaseTypeNode type) {
            super(type);
        }

        @Override
        public void setName(String name) {
            // Goes straight to restoreName, so the node itself runs no name check.
            restoreName(name);
        }
    }

    @Test
    void navigatorCopyCutPasteAndDropSaveTheFiles() throws Exception {
        IProject project = BrowseModelTest.project("editnav");
        // a.xml holds x, which holds y, followed by z; b.xml holds p alone.
        IFile a = BrowseModelTest.file(project, "maps/a.xml", "<node type=\"Map\"><node type=\"Element\" name=\"x\">"
                + "<node type=\"Element\" name=\"y\"/></node><node type=\"Element\" name=\"z\"/></node>");
        IFile b = BrowseModelTest.file(project, "maps/b.xml", "<node type=\"Map\"><node type=\"Element\" name=\"p\"/></node>");
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        BaseMainNode ma = editor.getRuntime().findMainNode(a);
        BaseNode x = ma.getChildAt(0);
        BaseNode z = ma.getChildAt(1);
        BaseNode p = editor.getRuntime().findMainNode(b).getChildAt(0);
        CommonNavigator navigator = editor.getNavigator();
        CommonViewer viewer = navigator.getCommonViewer();
        IHandlerService handlers = navigator.getSite().getService(IHandlerService.class);
        // The navigator part is activated and focused so the command handlers act on its
        // selection.
        navigator.getSite().getPage().activate(navigator);
        navigator.setFocus();
        UiThreadExtension.processEvents();
        viewer.expandToLevel(project, AbstractTreeViewer.ALL_LEVELS);
        UiThreadExtension.processEvents();

        // Copying y and pasting it onto p adds a copy of y under p, which the paste command
        // reports as enabled beforehand.
        viewer.setSelection(new StructuredSelection(x.getChildAt(0)));
        handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_COPY, null);
        viewer.setSelection(new StructuredSelection(p));
        assertTrue(editor.isCommandEnabled(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE));
        handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE, null);
        // Cut takes the node out of the selection it came from; paste moves it
        viewer.setSelection(new StructuredSelection(x));
        handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_CUT, null);
        viewer.setSelection(new StructuredSelection(p));
        handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE, null);
        // After the cut and paste, a keeps only z, while p in b holds the copied y followed by the
        // moved x with its own y.
        assertEquals("<node type=\"Map\" name=\"a\"><node type=\"Element\" name=\"z\"/></node>", saved(a).substring(38));
        assertTrue(saved(b).contains("<node type=\"Element\" name=\"p\"><node type=\"Element\" name=\"y\"/>"
                + "<node type=\"Element\" name=\"x\"><node type=\"Element\" name=\"y\"/></node></node>"), saved(b));

        // The Edit menu's node commands do nothing where nothing fits
        viewer.setSelection(new StructuredSelection(project.getFolder("maps")));
        for (String id : new String[] { BaseTypeNodeGuiHandler.ID_COMMAND_PASTESIBLING,
                BaseTypeNodeGuiHandler.ID_COMMAND_PASTEPARENT, BaseTypeNodeGuiHandler.ID_COMMAND_DELETEEXCEPT }) {
            handlers.executeCommand(id, null);
        }

        // A node dropped on a file moves under its main node, and undo takes it back
        Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> constructor = dndEvent.getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = viewer.getTree();
        DropTargetEvent drop = (DropTargetEvent) DropTargetEvent.class.getConstructor(dndEvent).newInstance(event);
        drop.data = new StructuredSelection(z);
        // Dropping z onto file b moves it under b's main node, after p, so a is left with no nodes
        // at all.
        assertTrue(new NavigatorDropAssistant().handleDrop(null, drop, b).isOK());
        assertEquals(0, ma.getChildCount());
        assertTrue(saved(b).endsWith("</node><node type=\"Element\" name=\"z\"/></node>"), saved(b));
        // Undo brings z back into a and writes a again, ending with z.
        editor.doUndo();
        assertEquals("z", ma.getChildAt(0).getName());
        assertTrue(saved(a).endsWith("<node type=\"Element\" name=\"z\"/></node>"), saved(a));
        // The file had lost its last node: the one that comes back is shown
        UiThreadExtension.processEvents();
        // testFindItem finds a's item, whose first child must be z once more.
        assertEquals("z", ((TreeItem) viewer.testFindItem(a)).getItems()[0].getText());
    }
}
