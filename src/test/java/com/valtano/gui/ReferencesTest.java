/*
 * Tests the dependency tracking between main node XML files. Before each test, setUp recreates a
 * "refsTest" project with a maps folder, and tearDown deletes it afterwards. map writes a Map file
 * whose nested elements carry ref attributes pointing at given workspace paths, and path builds
 * those paths. With batch test mode on, validation outcomes are read from
 * AppEditorImpl._testModeSeverity and _testModeMessage. The tests cover the delete refactoring
 * warning and its undo, direct and transitive reference lookup, which files need validation, and
 * the folder order written when project properties are rebuilt.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.RefactoringStatusEntry;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourcesDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseResourceProperties;
import com.valtano.base.DependencyManager;
import com.valtano.base.ProjectProperties;
import com.valtano.uitest.WorkbenchTest;

/** J7: references between main node files, their validation, and the delete warning. */
@WorkbenchTest
class ReferencesTest {

    private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

    private MainAppEditor _editor;

    private IProject _project;

    @BeforeEach
    void setUp() throws Exception {
        _editor = (MainAppEditor) AppEditorHelper.getEditor();
        // Batch test mode together with resetTest makes the validation result readable from
        // AppEditorImpl's test fields instead of relying on earlier values.
        _editor.setBatchTestMode(true);
        AppEditorImpl.resetTest();
        _project = ResourcesPlugin.getWorkspace().getRoot().getProject("refsTest");
        // Removes a project left over from an interrupted run, since create fails on a project
        // that already exists.
        if (_project.exists()) _project.delete(true, MONITOR);
        _project.create(MONITOR);
        _project.open(MONITOR);
        _project.getFolder("maps").create(true, true, MONITOR);
    }

    @AfterEach
    void tearDown() throws Exception {
        _editor.setBatchTestMode(false);
        _project.delete(true, MONITOR);
    }

    /** A main node file /refsTest/maps/NAME.xml whose child nodes refer to the given files. */
    private IFile map(String name, String... refs) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<node type=\"Map\" name=\"" + name + "\">\n");
        // Each reference gets its own e element with a nested i child holding the ref, so
        // references sit one level below the Map's children.
        for (String ref : refs) xml.append("  <node type=\"Element\" name=\"e\"><node type=\"Element\" name=\"i\" ref=\"" + ref + "\"/></node>\n");
        return write("maps/" + name + ".xml", xml.append("</node>\n").toString());
    }

    private IFile write(String path, String content) throws Exception {
        IFile file = _project.getFile(path);
        // create fails if the file already exists, so each name may be written only once per test.
        file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, MONITOR);
        return file;
    }

    private ProjectProperties props() {
        return _editor.getRuntime().getProjectProperties();
    }

    private static String path(String name) {
        return "/refsTest/maps/" + name + ".xml";
    }

    @Test
    void deletingAReferencedFileWarnsWithTheReferringFilesAndUndoPutsBackItsProperties() throws Exception {
        IFile b = map("b");
        IFile a = map("a", path("b"));
        // The chain is c → a → b, so b is referenced directly by a and indirectly by c. Validating
        // the project gives INFO and stores a VALIDATED property on b, which the undo must later
        // restore.
        map("c", path("a"));
        _editor.getRuntime().validateContainer(_project, MONITOR);
        assertEquals(IStatus.INFO, AppEditorImpl._testModeSeverity, AppEditorImpl._testModeMessage);
        String validated = props().getPersistentProperty(b, DependencyManager.VALIDATED);
        assertNotNull(validated);

        DeleteResourcesDescriptor descriptor = (DeleteResourcesDescriptor) RefactoringCore
                .getRefactoringContribution(DeleteResourcesDescriptor.ID).createDescriptor();
        descriptor.setResources(new IResource[] { b });
        // Asks the delete participant to record its status in _deleteWarning so the test can read
        // it after the operation.
        PersistentPropertyDeleteParticipant._expectDeleteWarning = true;
        PerformRefactoringOperation op = new PerformRefactoringOperation(
                descriptor.createRefactoring(new RefactoringStatus()), CheckConditionsOperation.ALL_CONDITIONS);
        ResourcesPlugin.getWorkspace().run(op, MONITOR);

        RefactoringStatusEntry warning = PersistentPropertyDeleteParticipant._deleteWarning.getEntryWithHighestSeverity();
        assertEquals(RefactoringStatus.WARNING, warning.getSeverity());
        assertTrue(warning.getMessage().contains(path("b")), warning.getMessage());
        DeleteRefactoringStatusContext context = assertInstanceOf(DeleteRefactoringStatusContext.class, warning.getContext());
        // The context lists the referring files one per line: a, which refers to b directly, then
        // c, which reaches b through a.
        assertEquals(path("a") + "\n" + path("c"), context.toString());
        assertFalse(b.exists());
        // After the delete, a still points at the missing b, so it needs validation again.
        assertTrue(_editor.getDependencyManager().findFilesNeedingValidation(_project).contains(a),
                "a refers to a missing file");

        // Undoing the delete recreates b, and its VALIDATED value must be the same as before the
        // delete.
        op.getUndoChange().perform(MONITOR);
        assertTrue(b.exists());
        assertEquals(validated, props().getPersistentProperty(b, DependencyManager.VALIDATED));
    }

    @Test
    void referencesAreFoundDirectlyAndTransitivelyThroughCycles() throws Exception {
        // The graph is a → {b, a}, b → c, c → a, d → {a, missing}, and e refers to nothing. The
        // self-reference of a and the missing file are left out of the results. Files referencing
        // c transitively are b (directly), a (through b) and d (through a); the cycle back to c
        // does not add c itself.
        IFile a = map("a", path("b"), path("a"));
        IFile b = map("b", path("c"));
        IFile c = map("c", path("a"));
        IFile d = map("d", path("a"), "/refsTest/maps/missing.xml");
        IFile e = map("e");
        DependencyManager dm = _editor.getDependencyManager();

        assertEquals(List.of(b), dm.findReferencedFiles(a), "itself left out");
        assertEquals(List.of(a), dm.findReferencedFiles(d), "missing file left out");
        assertEquals(Set.of(c, d), Set.copyOf(dm.findReferencingFiles(a)));
        assertEquals(Set.of(a, b, d), dm.findTransitivelyReferencingFiles(new IFile[] { c }));
        assertEquals(Set.of(), dm.findTransitivelyReferencingFiles(new IFile[] { e }));
    }

    @Test
    void filesNeedValidationUntilValidatedAndAgainWhenTheyOrTheirReferencesChange() throws Exception {
        IFile a = map("a", path("b"));
        IFile b = map("b");
        IFile c = map("c");
        // bad refers to a missing file and to the project path, and broken holds cut-off XML. Both
        // are still in the set after validation, while a, b and c drop out.
        IFile bad = map("bad", "/refsTest/maps/missing.xml", "/refsTest");
        IFile broken = write("maps/broken.xml", "<node type=\"Map\"><node");
        DependencyManager dm = _editor.getDependencyManager();
        assertEquals(Set.of(a, b, c, bad, broken), Set.copyOf(dm.findFilesNeedingValidation(_project)), "never validated");

        _editor.getRuntime().validateContainer(_project.getFolder("maps"), MONITOR);
        assertEquals(IStatus.WARNING, AppEditorImpl._testModeSeverity);
        String message = AppEditorImpl._testModeMessage;
        assertTrue(message.contains("/refsTest/maps/missing.xml") && message.contains(path("broken")), message);
        assertEquals(Set.of(bad, broken), Set.copyOf(dm.findFilesNeedingValidation(_project)));

        // Setting b's timestamp a minute into the future makes it newer than its validation. a
        // joins the set because it refers to b, while c stays validated.
        b.setLocalTimeStamp(System.currentTimeMillis() + 60_000);
        assertEquals(Set.of(a, b, bad, broken), Set.copyOf(dm.findFilesNeedingValidation(_project)),
                "b changed, and a refers to it");
    }

    @Test
    void rebuildingProjectPropertiesOrdersTheTypeFoldersFirst() throws Exception {
        // aaa sorts before maps by name, so a smaller ORDER for maps shows that the type folder is
        // placed first regardless of its name.
        _project.getFolder("aaa").create(true, true, MONITOR);
        _editor.getRuntime().calculateAndSavePersistentProps(_project, MONITOR, "props");
        int maps = Integer.parseInt(props().getPersistentProperty(_project.getFolder("maps"), BaseResourceProperties.ORDER));
        int aaa = Integer.parseInt(props().getPersistentProperty(_project.getFolder("aaa"), BaseResourceProperties.ORDER));
        assertTrue(maps < aaa, maps + " " + aaa);
    }
}
