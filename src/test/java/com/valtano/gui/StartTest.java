/*
 * Checks the started program window: the active perspective, the main menu ids, the About action,
 * a non-empty cool bar, the navigator's project list and the open repository location. It then
 * opens the About and Workspace dialogs with DialogDriver and looks for expected texts in each
 * shell.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.Cap;
import com.valtano.uitest.UiThreadExtension;
import com.valtano.uitest.WorkbenchTest;

/** J1: the started program's window, menus, navigator, About and Workspace. */
@WorkbenchTest
class StartTest {

    @Test
    void windowHasTheMenusAndTheNavigatorListsTheProjects() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("startProject");
        // Reuses the project if an earlier run created it, and opens it either way so it appears
        // in the navigator.
        if (!project.exists()) project.create(null);
        project.open(null);

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        assertEquals(Perspective.ID, window.getActivePage().getPerspective().getId());
        MainAppEditor editor = assertInstanceOf(MainAppEditor.class, AppEditorHelper.getEditor());
        IMenuManager menuBar = editor.getWindowActions().getMenuBar();
        List<String> menus = Arrays.stream(menuBar.getItems()).map(IContributionItem::getId).toList();
        // containsAll lets the menu bar hold further menus besides these four.
        assertTrue(menus.containsAll(List.of("file", "edit", "navigate", "help")), "menus " + menus);
        assertNotNull(editor.getWindowActions().getActionById(editor.getPluginId() + ".about"));
        assertTrue(editor.getWindowActions().getCoolBarManager().getItems().length > 0);

        CommonNavigator navigator = editor.getNavigator();
        assertNotNull(navigator);
        // Runs pending UI events so the navigator tree picks up the new project before its items
        // are read.
        UiThreadExtension.processEvents();
        List<String> items = Arrays.stream(navigator.getCommonViewer().getTree().getItems()).map(TreeItem::getText).toList();
        assertTrue(items.contains("startProject"), "navigator items " + items);
        // The open repository must be the workspace root's file system location.
        assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString(),
                editor.getRuntime().getReposOpen().toString());
    }

    @Test
    void helpAboutShowsTheProductAndFileWorkspaceTheWorkspace() throws Throwable {
        MainAppEditor editor = (MainAppEditor) AppEditorHelper.getEditor();
        Cap cap = editor.getCapabilities();
        // DialogDriver runs the About action and checks the opened dialog's texts. These must
        // include the product line, bound from the capability's description and edition, and the
        // version line.
        DialogDriver.drive(AppWindowActions.AboutDialog.class,
            editor.getWindowActions().getActionById(editor.getPluginId() + ".about")::run,
            shell -> assertTrue(DialogDriver.texts(shell).containsAll(List.of(
                NLS.bind(Messages.AppWindowActions_ProductDescription, cap.getDescription(), cap.getEdition()),
                NLS.bind(Messages.AppWindowActions_Version, editor.getVersion()))), DialogDriver.texts(shell).toString()));
        // The Workspace action opens a MessageDialog whose texts include the workspace root's
        // location.
        DialogDriver.drive(MessageDialog.class,
            editor.getWindowActions().getActionById(editor.getPluginId() + ".workspace")::run,
            shell -> assertTrue(DialogDriver.texts(shell).contains(
                ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()), DialogDriver.texts(shell).toString()));
    }
}
