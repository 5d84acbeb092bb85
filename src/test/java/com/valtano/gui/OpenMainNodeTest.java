/*
 * Opens main node files in a workspace project made with BrowseModelTest helpers, and checks their
 * editor parts. The first test drives Navigate > Open through its filtered dialog, then checks
 * that each file opens once, that reopening activates the existing part, and Back and Forward. It
 * also checks that the delete command dirties a part, that File > Save writes the file, and that a
 * file with no node type opens in RepositoryEditor. The second test runs the platform rename and
 * move refactorings on a file whose part has unsaved changes, expects both to be refused, then
 * saves and renames. Both tests close all editors without saving in finally.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.MoveResourcesDescriptor;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.gui.eclipse.FilteredMainNodesSelectionDialog;
import com.valtano.uitest.UiThreadExtension;
import com.valtano.uitest.WorkbenchTest;

/** J3: Navigate > Open and openResource open main nodes in their editor part; rename and move of a dirty one. */
@WorkbenchTest
class OpenMainNodeTest {

    /**
     * Looked up in the Navigate menu and executed through the handler service.
     */
    private static final String OPEN = "com.valtano.transform.openMainNode";

    private final MainAppEditor _editor = (MainAppEditor) AppEditorHelper.getEditor();

    private final IWorkbenchPage _page = _editor.getWorkbenchPage();

    @Test
    void navigateOpenOpensTheChosenMainNodesOnceAndFileSaveSavesThem() throws Exception {
        IProject project = BrowseModelTest.project("openTest");
        IFile one = BrowseModelTest.file(project, "maps/j3one.xml",
                "<node type=\"Map\"><node type=\"Element\" name=\"x\"/></node>");
        IFile two = BrowseModelTest.file(project, "maps/j3two.xml", "<node type=\"Map\"/>");
        IFile notes = BrowseModelTest.file(project, "j3notes.txt", "text");
        // Baseline count so the assertions measure only the parts this test opens.
        int open = _page.getEditorReferences().length;
        try {
            // Navigate > Open lists the main node files, Cancel opens nothing
            assertNotNull(((IMenuManager) _editor.getWindowActions().getMenuBar().find("navigate")).find(OPEN));
            // An empty pattern lists every main node file; items read "name - project/folder", and
            // j3notes.txt must be absent as it holds no node.
            List<String> listed = openWithDialog("", false);
            assertTrue(listed.contains("j3one.xml - openTest/maps") && !listed.contains("j3notes.txt - openTest"), listed.toString());
            assertEquals(open, _page.getEditorReferences().length);
            // Typing part of a name narrows the list; both files chosen open
            assertEquals(List.of("j3one.xml - openTest/maps", "j3two.xml - openTest/maps"), openWithDialog("j3", true));
            MainNodeEditor partOne = (MainNodeEditor) _editor.findOpenEditor(_editor.getRuntime().findMainNode(one));
            MainNodeEditor partTwo = (MainNodeEditor) _editor.findOpenEditor(_editor.getRuntime().findMainNode(two));
            TreeImpl tree = (TreeImpl) partOne.getSelectedTree();
            // The first tree item is the Map node, and its first child the Element named x.
            assertEquals("x", tree.getSwtTree().getItem(0).getItem(0).getText());
            assertEquals(open + 2, _page.getEditorReferences().length);

            // Opening an open file again brings its part to the top
            _editor.openResource(one);
            assertSame(partOne, _page.getActiveEditor());
            assertEquals(open + 2, _page.getEditorReferences().length);
            assertTrue(_editor.isOpen(partTwo.getMainNode()));

            // Back and Forward go between the parts the user went to (the history notes a part a moment later)
            UiThreadExtension.processEvents();
            _page.activate(partTwo);
            UiThreadExtension.processEvents();
            _page.activate(partOne);
            UiThreadExtension.processEvents();
            _editor.uiBack();
            assertSame(partTwo, _page.getActiveEditor());
            _editor.uiForward();
            assertSame(partOne, _page.getActiveEditor());

            // An edit makes the part dirty; File > Save saves it
            tree.userSelectNode(partOne.getMainNode().getChildAt(0));
            partOne.getSite().getService(IHandlerService.class).executeCommand(BaseTypeNodeGuiHandler.ID_COMMAND_DELETE, null);
            UiThreadExtension.processEvents();
            assertTrue(partOne.isDirty());
            assertEquals(1, _editor.getUnsavedCount());
            assertArrayEquals(new IEditorPart[] { partOne }, _editor.getDirtyEditors());
            _editor.getWindowActions().getActionById(ActionFactory.SAVE.getId()).run();
            assertFalse(partOne.isDirty());
            assertEquals(0, _editor.getUnsavedCount());
            // The saved file no longer holds the deleted element's name.
            assertFalse(new String(one.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("\"x\""));

            // A file with no node type opens in its registered editor
            _editor.openResource(notes);
            assertEquals(RepositoryEditor.class, _page.getActiveEditor().getClass());
        } finally {
            // false closes dirty parts without asking to save.
            _page.closeAllEditors(false);
        }
    }

    @Test
    void renameAndMoveOfAnOpenMainNodeFileAreRefusedWhileItHasUnsavedChanges() throws Exception {
        IProject project = BrowseModelTest.project("openTest");
        IFile file = BrowseModelTest.file(project, "maps/moved.xml",
                "<node type=\"Map\"><node type=\"Element\" name=\"x\"/></node>");
        _editor.openResource(file);
        BaseMainNode main = _editor.getRuntime().findMainNode(file);
        MainNodeEditor part = (MainNodeEditor) _editor.findOpenEditor(main);
        RenameResourceDescriptor rename = (RenameResourceDescriptor) RefactoringCore
                .getRefactoringContribution(RenameResourceDescriptor.ID).createDescriptor();
        rename.setResourcePath(file.getFullPath());
        rename.setNewName("renamed.xml");
        MoveResourcesDescriptor move = (MoveResourcesDescriptor) RefactoringCore
                .getRefactoringContribution(MoveResourcesDescriptor.ID).createDescriptor();
        move.setResourcesToMove(new IResource[] { file });
        move.setDestination(project);
        try {
            // Deletes the element directly on the model, which dirties the part without the
            // command.
            main.getChildAt(0).doSelectionDelete(part.getSelectedTree(), List.of(main.getChildAt(0)), true);
            assertTrue(part.isDirty());
            // Each participant binds the file into its message, and a FATAL status stops the
            // refactoring before any change, as file.exists then shows.
            assertEquals(NLS.bind(Messages.ResourceRenameParticipant_CannotRename, file),
                    perform(rename).getMessageMatchingSeverity(RefactoringStatus.FATAL));
            assertEquals(NLS.bind(Messages.ResourceMoveParticipant_CannotMove, file),
                    perform(move).getMessageMatchingSeverity(RefactoringStatus.FATAL));
            assertTrue(file.exists());

            // Once saved it may be renamed; its part, whose file is gone, closes
            part.doSave(null);
            assertTrue(perform(rename).isOK());
            assertTrue(project.getFile("maps/renamed.xml").exists());
            UiThreadExtension.processEvents();
            assertNull(_editor.findOpenEditor(main));
        } finally {
            _page.closeAllEditors(false);
            // Removes the renamed file so it is not left in the shared project.
            project.getFile("maps/renamed.xml").delete(true, null);
        }
    }

    /**
     * Runs the descriptor's refactoring as a workspace operation with all condition checks; the
     * condition status holds the participants' answers, and with a FATAL entry the change is not
     * performed.
     */
    private static RefactoringStatus perform(RefactoringDescriptor descriptor) throws Exception {
        PerformRefactoringOperation op = new PerformRefactoringOperation(
                descriptor.createRefactoring(new RefactoringStatus()), CheckConditionsOperation.ALL_CONDITIONS);
        ResourcesPlugin.getWorkspace().run(op, null);
        return op.getConditionStatus();
    }

    /**
     * Runs Navigate > Open; in its dialog types the pattern (if any), waits for the list, selects all of it and
     * presses OK or Cancel. Returns the listed items.
     */
    private static List<String> openWithDialog(String pattern, boolean ok) throws Exception {
        List<String> listed = new ArrayList<>();
        Display display = Display.getCurrent();
        // The dialog opens with its own event loop, so executing the command below blocks; this
        // queued code runs from that loop once the dialog is up.
        display.asyncExec(() -> {
            Shell shell = Arrays.stream(display.getShells())
                    .filter(s -> s.getData() instanceof FilteredMainNodesSelectionDialog).findFirst().get();
            if (!pattern.isEmpty()) {
                DialogDriver.find(shell, Text.class).get(0).setText(pattern);
            }
            Table table = DialogDriver.find(shell, Table.class).get(0);
            // The list is filled by jobs
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && (table.getItemCount() == 0
                    || !Arrays.stream(table.getItems()).allMatch(i -> i.getText().startsWith(pattern)))) {
                UiThreadExtension.processEvents();
            }
            Arrays.stream(table.getItems()).map(TableItem::getText).forEach(listed::add);
            table.selectAll();
            // selectAll sends no event, so Selection is sent for the dialog to take all items as
            // chosen.
            table.notifyListeners(SWT.Selection, new Event());
            String label = ok ? IDialogConstants.OK_LABEL : IDialogConstants.CANCEL_LABEL;
            // The button is found by label and pressed by sending it a Selection event.
            DialogDriver.find(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(OPEN, null);
        // Lets the opened editors finish activating before the caller checks them.
        UiThreadExtension.processEvents();
        return listed;
    }
}
