package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.uitest.UiThreadExtension;
import com.valtano.uitest.WorkbenchTest;

/** J4: copy, paste and delete in the main node editor are undoable changes, saved to the file. */
@WorkbenchTest
class EditNodesTest {

    @Test
    void copyPasteDeleteUndoRedoAndSaveInTheMainNodeEditor() throws Exception {
        IFile file = BrowseModelTest.file(BrowseModelTest.project("edit"), "maps/e.xml", "<node type=\"Map\">"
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
        try {
            part.setFocus();
            tree.userSelectNode(x.getChildAt(0));
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_COPY, null);
            assertTrue(editor.getClipboardText().contains("name=\"y\""), editor.getClipboardText());
            tree.userSelectNode(z);
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_PASTE, null);
            assertEquals("y", z.getChildAt(0).getName());
            assertTrue(part.isDirty());

            tree.userSelectNode(x);
            handlers.executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_DELETE, null);
            UiThreadExtension.processEvents();
            assertTrue(x.isDeleted());
            assertEquals(1, main.getChildCount());
            assertEquals(1, tree.getSwtTree().getItem(0).getItemCount());

            editor.doUndo();
            assertFalse(x.isDeleted());
            editor.doUndo();
            assertEquals(0, z.getChildCount());
            editor.doRedo();
            assertEquals(1, z.getChildCount());

            part.doSave(null);
            assertFalse(part.isDirty());
            String saved = new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(saved.contains("<node type=\"Element\" name=\"z\">\n    <node type=\"Element\" name=\"y\"/>"),
                    saved);
        } finally {
            part.getSite().getPage().closeEditor(part, false);
        }
    }
}
