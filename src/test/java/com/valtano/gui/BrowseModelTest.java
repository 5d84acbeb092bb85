/*
 * Sets up a small workspace project of node files and checks, through the navigator's common
 * viewer, that a main node file expands into its tree of nodes. It also checks that a file which
 * cannot be read as one shows no children and has its message recorded. The static helpers file,
 * project and item are shared with EditNodesTest, which makes its projects and files through them.
 * Batch test mode is turned on before expanding so the unreadable file's message lands in
 * AppEditorImpl._testModeMessage, and the finally block turns it off so the mode does not leak
 * into later tests.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BasePlugin;
import com.valtano.base.Environment;
import com.valtano.uitest.UiThreadExtension;
import com.valtano.uitest.WorkbenchTest;

/** J2: the navigator shows a main node file as its tree of nodes. */
@WorkbenchTest
class BrowseModelTest {

    /**
     * Writes the content as UTF-8, creating the file or overwriting it, so each run starts from
     * the given text. Only the immediate parent is created, and it is cast to a folder, which
     * holds for paths like maps/a.xml inside a project.
     */
    static IFile file(IProject project, String path, String content) throws CoreException {
        IFile file = project.getFile(path);
        if (!file.getParent().exists()) {
            ((IFolder) file.getParent()).create(true, true, null);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            // Force true lets the write go ahead even if the workspace is out of step with the
            // disk; keepHistory false keeps no local history.
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
        return file;
    }

    /**
     * The project is created on first use but opened every time, since a closed project's members
     * can be neither read nor created.
     */
    static IProject project(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    /**
     * Fails the test with the labels actually present when the text is missing; with duplicate
     * labels the first one wins.
     */
    static TreeItem item(TreeItem[] items, String text) {
        List<String> texts = Arrays.stream(items).map(TreeItem::getText).toList();
        assertTrue(texts.contains(text), text + " not in " + texts);
        return items[texts.indexOf(text)];
    }

    @Test
    void navigatorExpandsMainNodeFilesAndReportsUnreadableOnes() throws Exception {
        IProject project = project("browse");
        // a.xml is a Map holding x, which holds y, followed by z; x refers to b.xml by its
        // workspace path.
        file(project, "maps/a.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<node type=\"Map\" name=\"a\">\n"
                + "  <node type=\"Element\" name=\"x\" ref=\"/browse/maps/b.xml\">\n    <node type=\"Element\" name=\"y\"/>\n"
                + "  </node>\n  <node type=\"Element\" name=\"z\"/>\n</node>\n");
        file(project, "maps/b.xml", "<node type=\"Map\"/>");
        IFile bad = file(project, "maps/bad.xml", "not a map");
        // The hidden file is a valid map, yet it must not be listed: the children of maps are
        // checked below to be exactly a, b and bad.
        file(project, "maps/.hidden.xml", "<node type=\"Map\"/>");

        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        CommonViewer viewer = editor.getNavigator().getCommonViewer();
        // Clears any message left by an earlier test, so the check on bad.xml sees only this
        // test's message.
        AppEditorImpl.resetTestErrors();
        // The unreadable file's message is recorded instead of shown in a dialog
        Environment.setBatchTestMode(true);
        try {
            // Pending events are flushed before and after the expansion so the viewer has built
            // every tree item before the test reads them.
            UiThreadExtension.processEvents();
            viewer.expandToLevel(project, AbstractTreeViewer.ALL_LEVELS);
            UiThreadExtension.processEvents();

            // Files are labelled without their .xml extension, so a.xml appears as a.
            TreeItem maps = item(item(viewer.getTree().getItems(), "browse").getItems(), "maps");
            TreeItem a = item(maps.getItems(), "a");
            assertNotNull(a.getImage());
            // Only direct children are listed: y stays under x, so a shows x and z in file order.
            assertEquals(List.of("x", "z"), Arrays.stream(a.getItems()).map(TreeItem::getText).toList());
            TreeItem x = item(a.getItems(), "x");
            assertEquals("y", x.getItems()[0].getText());
            assertNotNull(x.getImage());
            assertEquals(List.of("a", "b", "bad"), Arrays.stream(maps.getItems()).map(TreeItem::getText).toList());

            // A file that is no main node shows no nodes, and the user is told why
            assertEquals(0, item(maps.getItems(), "bad").getItems().length);
            assertTrue(String.valueOf(AppEditorImpl._testModeMessage).contains("/browse/maps/bad.xml"),
                    String.valueOf(AppEditorImpl._testModeMessage));
            // The runtime keeps no main node for the file it failed to read.
            assertEquals(null, editor.getRuntime().findMainNode(bad));

            // A folder collapsed while no editor is registered keeps its icon, and nothing fails
            Image icon = maps.getImage();
            // The collapse is raised directly on the tree with its item set to the maps folder.
            // Exceptions thrown by listeners during the event go to the display's runtime
            // exception handler, so that handler is swapped for a collector.
            Event collapse = new Event();
            collapse.item = maps;
            Display display = viewer.getTree().getDisplay();
            Consumer<RuntimeException> handler = display.getRuntimeExceptionHandler();
            List<RuntimeException> thrown = new ArrayList<>();
            display.setRuntimeExceptionHandler(thrown::add);
            // Listeners run with no editor registered; the editor and the old handler are put back
            // in the finally so the rest of the run is unaffected.
            BasePlugin.getDefault().unregisterEditor();
            try {
                viewer.getTree().notifyListeners(SWT.Collapse, collapse);
            } finally {
                BasePlugin.getDefault().registerEditor(editor);
                display.setRuntimeExceptionHandler(handler);
            }
            // No listener threw, and the folder still has the same Image instance as before the
            // collapse.
            assertEquals(List.of(), thrown);
            assertSame(icon, maps.getImage());
        } finally {
            Environment.setBatchTestMode(false);
        }
    }
}
