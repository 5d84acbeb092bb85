/*
 * Opens files of a "docs" folder in RepositoryEditor. makeProject creates the project and folder
 * once per class and reuses them if they already exist. file replaces or creates content, so
 * reruns can write the same names again. The text test edits and saves through the workbench, then
 * saves a copy outside the workspace through a PathEditorInput and checks that later saves go to
 * the copy. The binary test opens a RepositoryEditorInput with the BINARY flag and compares the
 * shown document with HexFormatter's output for the same bytes.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valtano.uitest.WorkbenchTest;
import com.valtano.util.HexFormatter;

/** J9: plain files open in the RepositoryEditor, which saves them and writes copies; binary ones show hex. */
@WorkbenchTest
class RepositoryEditorTest {
    private static IProject _project;
    private static IFolder _docs;

    @BeforeAll
    static void makeProject() throws CoreException {
        _project = ResourcesPlugin.getWorkspace().getRoot().getProject("repoEditorProject");
        if (!_project.exists()) {
            _project.create(null);
        }
        _project.open(null);
        _docs = _project.getFolder("docs");
        if (!_docs.exists()) {
            _docs.create(true, true, null);
        }
    }

    private static IFile file(String name, byte[] content) throws CoreException {
        IFile f = _docs.getFile(name);
        if (f.exists()) {
            // Force is true and local history is not kept, so rewriting an existing file succeeds
            // even if it is out of sync.
            f.setContents(new ByteArrayInputStream(content), true, false, null);
        } else {
            f.create(new ByteArrayInputStream(content), true, null);
        }
        return f;
    }

    @Test
    void textFileIsEditedSavedAndSavedAsACopy() throws Exception {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IFile f = file("notes.txt", "hello".getBytes(StandardCharsets.UTF_8));
        RepositoryEditor editor = assertInstanceOf(RepositoryEditor.class, IDE.openEditor(page, f, true));
        try {
            // Edit > Find of the window runs the editor's Find
            assertEquals(editor.getAction(ITextEditorActionConstants.FIND),
                editor.getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.FIND.getId()));
            IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
            assertEquals("hello", doc.get());
            // Replaces the five characters of "hello" with "bye", which marks the editor dirty
            // until doSave writes it to the workspace file.
            doc.replace(0, 5, "bye");
            assertTrue(editor.isDirty());
            editor.doSave(null);
            assertFalse(editor.isDirty());
            assertEquals("bye", new String(f.getContents().readAllBytes(), StandardCharsets.UTF_8));

            // Save As with the path that the file dialog gives, as performSaveAs does
            java.nio.file.Path copy = Files.createTempDirectory("saveas").resolve("copy.txt");
            PathEditorInput copyInput = new PathEditorInput(new Path(copy.toString()), null);
            // Writes the current document to the copy with overwrite set, then switches the editor
            // to that input, whose title becomes the file name.
            editor.getDocumentProvider().saveDocument(null, copyInput, doc, true);
            editor.setInput(copyInput);
            assertEquals("bye", Files.readString(copy));
            assertEquals("copy.txt", editor.getTitle());
            IDocument copyDoc = editor.getDocumentProvider().getDocument(copyInput);
            // Inserts "!" at offset 3, giving "bye!". doSave now writes to the copy, not to
            // notes.txt.
            copyDoc.replace(3, 0, "!");
            editor.doSave(null);
            assertEquals("bye!", Files.readString(copy));
        }
        finally {
            // Closes without a save prompt, so no dialog is left open even when an assertion
            // fails.
            page.closeEditor(editor, false);
        }
    }

    @Test
    void binaryInputShowsAReadOnlyHexDump() throws Exception {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IFile f = file("data.bin", new byte[] { 0, 1, 2, 'A', (byte) 0xff });
        RepositoryEditorInput input = new RepositoryEditorInput(_project, f.getProjectRelativePath(), null,
            RepositoryEditorInput.BINARY);
        RepositoryEditor editor = (RepositoryEditor) page.openEditor(input, RepositoryEditor.ID);
        try {
            // The expected text is HexFormatter's formatted string built from the same workspace
            // file contents.
            assertEquals(HexFormatter.fromInputStream(f.getContents(), true, null)._formattedString,
                editor.getDocumentProvider().getDocument(input).get());
            assertFalse(editor.isEditable());
        }
        finally {
            page.closeEditor(editor, false);
        }
    }
}
