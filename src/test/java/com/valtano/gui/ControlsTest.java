/*
 * Exercises several GUI controls and wizard pages one after another in a single test. They are
 * built on a child shell of the editor's shell, against the project controlsProject with
 * maps/c.xml. Each control is checked through its widgets or its package-visible fields, and SWT
 * events that setting a value by code does not raise are sent by hand. Buttons that open a dialog
 * are answered by a timer that reads the active dialog and closes it. Disposing the shell in the
 * outer finally takes every control built on it away, while the wizard dialog is closed in its own
 * finally.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.eclipse.CustomFilteredTree;
import com.valtano.gui.eclipse.UpdatableAction;
import com.valtano.gui.eclipse.VersionContributionItem;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.gui.wizard.RestApiNodeSourcePage;
import com.valtano.gui.wizard.SourcePage;
import com.valtano.uitest.WorkbenchTest;

/** J13: the controls and pages for other programs' screens, each on a real shell. */
@WorkbenchTest
class ControlsTest {

    @Test
    void controlsOnAShellGiveTheirResults() throws Exception {
        // The project, folder and file are created only when missing, so the test can run again on
        // a workspace left by an earlier run; c.xml then keeps its first content.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("controlsProject");
        if (!project.exists()) project.create(null);
        project.open(null);
        if (!project.getFolder("maps").exists()) project.getFolder("maps").create(true, true, null);
        IFile file = project.getFolder("maps").getFile("c.xml");
        if (!file.exists()) file.create(new ByteArrayInputStream(
            "<node type=\"Map\" name=\"c\"/>".getBytes(StandardCharsets.UTF_8)), true, null);
        GuiAppEditor editor = (GuiAppEditor)AppEditorHelper.getEditor();
        Shell shell = new Shell(editor.getShell());
        // A GridLayout is needed for the GridData set later to take effect.
        shell.setLayout(new org.eclipse.swt.layout.GridLayout());
        try {
            // ResourceTree: filtering by name keeps the matching file's project only
            ResourceTree tree = new ResourceTree(null, shell, editor, "resources", ResourcesPlugin.getWorkspace().getRoot(),
                new WorkbenchContentProvider(), new WorkbenchLabelProvider(), SWT.NONE, null);
            // The listener receives a status once filtering has finished.
            List<IStatus> done = new ArrayList<>();
            tree.addListener(done::add);
            tree._filteredTree.getFilterControl().setText("c.xml");
            // Waits at most 50 times 100 ms, about five seconds; if no status arrives, done.get(0)
            // fails on the empty list.
            for (int i = 0; i < 50 && done.isEmpty(); i++) GuiUtils.sleep(100);
            assertTrue(done.get(0).isOK());
            // Only the project holding c.xml stays at the top level, so projects made by other
            // tests that have no such file are filtered out.
            assertEquals(List.of("controlsProject"),
                Arrays.stream(tree._swtTree.getItems()).map(TreeItem::getText).toList());
            // its layout data sizes the whole filtered tree in the shell's layout
            GridData data = new GridData();
            data.heightHint = 150;
            // The data is set on the ResourceTree, yet the check after the layout shows it sizes
            // the whole filtered tree to 150 pixels high.
            tree.setLayoutData(data);

            // TreeImpl below the ResourceTree: its visible nodes are its top rows
            BaseMainNode main = editor.getRuntime().findMainNode(file);
            // The TreeImpl is made after the ResourceTree, so the grid layout puts it below: its
            // top is at 150 pixels or more.
            TreeImpl nodes = new TreeImpl(shell, editor, "nodes", main, 1);
            shell.setSize(400, 600);
            shell.layout();
            assertEquals(150, tree._filteredTree.getSize().y);
            assertTrue(nodes.getSwtTree().getBounds().y >= 150);
            // Before anything is expanded, the visible items are the main node alone.
            assertEquals(List.of(main), nodes.getVisibleItems());

            // CustomFilteredTree's toolbar from ToolbarBuilder: UpdatableAction and VersionContributionItem
            UpdatableAction action = new UpdatableAction("act", IAction.AS_PUSH_BUTTON) {
                @Override protected boolean getEnabledState() { return false; }
                @Override protected String getToolTipLabel() { return "tip"; }
            };
            VersionContributionItem version = new VersionContributionItem();
            CustomFilteredTree filtered = new CustomFilteredTree(shell, SWT.NONE, new PatternFilter()) {
                @Override protected void fillFilteredTreeToolbar(ToolBarManager toolbar) {
                    toolbar.add(action);
                    toolbar.add(version);
                }
            };
            // After updateActions runs on the toolbar manager, the action carries the enabled
            // state and the tooltip from its overrides.
            UpdatableAction.updateActions(filtered.getToolBarManager());
            assertFalse(action.isEnabled());
            assertEquals("tip", action.getToolTipText());
            // The spinner is the first child of the toolbar control. setSelection raises no event,
            // so a Selection event is sent by hand for the version item to pick up the value 3.
            Spinner spinner = (Spinner)filtered.getToolBarManager().getControl().getChildren()[0];
            spinner.setSelection(3);
            spinner.notifyListeners(SWT.Selection, new Event());
            assertEquals(3, version.getVersion());

            // The property editors show their value
            ResourceEditor resourceEditor = new ResourceEditor(shell, "resource");
            resourceEditor.setValue(file);
            // The text field shows the file's workspace path without its .xml extension.
            assertEquals("/controlsProject/maps/c", resourceEditor._textField.getText());
            // its button's ResourceSelectDialog shows the repository folder alone
            if (!project.getFolder("other").exists()) project.getFolder("other").create(true, true, null);
            resourceEditor.setRootNode(project);
            resourceEditor.setFilterReposType("maps");
            List<String> shown = new ArrayList<>();
            // It copies the top-level labels of the first tree in the active shell, then closes
            // that shell. It is queued with timerExec before the button is pushed, so it fires
            // from the event loop that runs while the dialog is open.
            Runnable readDialog = () -> {
                Shell dialogShell = shell.getDisplay().getActiveShell();
                Arrays.stream(findTree(dialogShell).getItems()).map(TreeItem::getText).forEach(shown::add);
                dialogShell.close();
            };
            // 500 ms gives the dialog time to open before the timer reads it.
            shell.getDisplay().timerExec(500, readDialog);
            GuiUtils.pushButton(resourceEditor._button);
            assertEquals(List.of("maps"), shown);
            // a viewer filter of its own applies without a repository type too
            resourceEditor.setFilterReposType(null);
            resourceEditor.setViewerFilter(new ViewerFilter() {
                @Override public boolean select(Viewer viewer, Object parent, Object element) {
                    return element instanceof IResource && "other".equals(((IResource)element).getName());
                }
            });
            shown.clear();
            shell.getDisplay().timerExec(500, readDialog);
            GuiUtils.pushButton(resourceEditor._button);
            assertEquals(List.of("other"), shown);
            BaseMainNode node = editor.getRuntime().findMainNode(file);
            BaseNodeEditor nodeEditor = new BaseNodeEditor(shell, "node");
            nodeEditor.setValue(node);
            // getValue gives back the same node instance, and the text field shows the node's
            // pathDisplayString.
            assertSame(node, nodeEditor.getValue());
            assertEquals(node.pathDisplayString(), nodeEditor._textField.getText());

            // PropertiesEditorPanel lists the map and removes the selected entry from it
            TreeMap<String, String> props = new TreeMap<>(java.util.Map.of("k", "v", "l", "w"));
            PropertiesEditorPanel<String> panel = new PropertiesEditorPanel<>(shell, props);
            panel.getComponent();
            // The table is read only after getComponent has been called.
            assertEquals("w", panel._propsTable.getItem(1).getText(1));
            panel._propsTable.select(0);
            // Selecting row 0 by code raises no event, so Selection is sent by hand for the panel
            // to see k as selected. The remove button then takes k out of the map passed in,
            // leaving l alone.
            panel._propsTable.notifyListeners(SWT.Selection, new Event());
            GuiUtils.pushButton(panel._buttonClasspathRemove);
            assertEquals(List.of("l"), new ArrayList<>(props.keySet()));

            // The source pages in a wizard started on the file
            SourcePage source = new SourcePage();
            RestApiNodeSourcePage api = new RestApiNodeSourcePage();
            api.setWorkspaceNode("maps");
            // The wizard has just the two pages, and its finish does nothing but report success.
            PrevPageTrackingWizard wizard = new PrevPageTrackingWizard() {
                @Override public void addPages() { addPage(source); addPage(api); }
                @Override public boolean performFinish() { return true; }
            };
            // The wizard is started with c.xml as the selection, the same as if it were launched
            // on that file.
            wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(file));
            WizardDialog dialog = new WizardDialog(shell, wizard);
            // With blocking off, open returns at once, so the test can drive the pages while the
            // dialog stays open.
            dialog.setBlockOnOpen(false);
            dialog.open();
            try {
                // Once the file is selected, the source page is complete, and its input source's
                // system id is the file's URL as given by ResourceHelper.
                source.setSelectedResource(file);
                assertTrue(source.isPageComplete());
                assertEquals(ResourceHelper.resourceToUrl(file), source.getInputSource().getSystemId());
                // The workspace node maps resolves to the maps folder of the selected file's
                // project; with nothing else filled in, the REST API page is not complete.
                assertEquals(project.getFolder("maps"), api.getFolder());
                assertFalse(api.isPageComplete());
            } finally {
                dialog.close();
            }
        } finally {
            shell.dispose();
        }
    }

    /**
     * A depth-first search: it returns the first Tree among the children in order, looking inside
     * each composite before moving on to its next sibling, and returns null if there is none.
     */
    private static Tree findTree(Composite c) {
        for (Control child : c.getChildren()) {
            Tree t = child instanceof Tree ? (Tree)child : child instanceof Composite ? findTree((Composite)child) : null;
            if (t != null) return t;
        }
        return null;
    }
}
