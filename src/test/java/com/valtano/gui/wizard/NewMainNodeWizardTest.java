/*
 * Drives the new main node wizard as the workbench creates it from its New-wizard registry entry,
 * inside a real WizardDialog opened without blocking so the test keeps the UI thread. The first
 * dialog checks name validation, fills a property on the second page and finishes, then checks the
 * created file, its content and its type. The second dialog reuses the project and the file just
 * made: it checks the duplicate-name message, checks that the file validator gets a path in the
 * type's folder, and checks that Cancel after Next leaves no file.
 */
package com.valtano.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.DialogDriver;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.Messages;
import com.valtano.uitest.UiThreadExtension;
import com.valtano.uitest.WorkbenchTest;

/** J6: the new main node wizard from the workbench's New list refuses a bad name and creates the file. */
@WorkbenchTest
class NewMainNodeWizardTest {

    @Test
    void finishCreatesTheMainNodeFileAndABadNameDisablesFinish() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("wizardProject");
        // The project may remain from an earlier run, so it is created only when absent, and
        // opened either way.
        if (!project.exists()) project.create(null);
        project.open(null);
        GuiAppEditor editor = (GuiAppEditor)AppEditorHelper.getEditor();
        BaseTypeNode type = NewMainNodeWizard.findType(editor.getRuntime(), new StructuredSelection(project));
        assertNotNull(type);

        // The registry id is the editor category id, then ".new.", then the type's short name; if
        // no wizard is registered under it, descriptor is null and the next line fails.
        IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry()
            .findWizard(editor.getCapabilities().getCategoryId() + ".new." + type.getShortName());
        NewMainNodeWizard wizard = assertInstanceOf(NewMainNodeWizard.class, descriptor.createWizard());
        assertSame(type, wizard._type);
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
        WizardDialog dialog = new WizardDialog(editor.getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // The container defaults to the folder named after the type's repository type inside
            // the selected project.
            assertEquals(project.getFullPath().append(type.getRepositoryType()), wizard._nodePage.getContainerFullPath());
            wizard._nodePage.setNodeName("");
            assertFalse(wizard.canFinish());
            assertNotNull(wizard._nodePage.getErrorMessage());

            wizard._nodePage.setNodeName("a");
            assertTrue(wizard.canFinish());
            // Next: the properties of the new node
            dialog.showPage(wizard.getNextPage(wizard._nodePage));
            Text description = findText((Composite)wizard._propertiesPage.getControl(), "description");
            description.setText("d1");
            // The description check on the file below relies on the page taking the value over on
            // this FocusOut, not on setText alone.
            description.notifyListeners(SWT.FocusOut, new Event());
            // The first finish is expected to return false, create the file and show the finished
            // page instead of closing; only the second finish returns true.
            assertFalse(wizard.performFinish());
            IFile file = project.getFolder(type.getRepositoryType()).getFile("a." + BaseTypeNode.FILE_EXTENSION);
            assertTrue(file.exists());
            assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8)
                .contains("<node type=\"" + type.getName() + "\" name=\"a\" description=\"d1\""));
            assertSame(type, editor.getRuntime().getResourceType(file));
            assertSame(wizard._finishedPage, dialog.getCurrentPage());
            // The finished page has no previous page, so Back cannot lead to the pages that made
            // the file.
            assertEquals(null, wizard._finishedPage.getPreviousPage());
            assertTrue(wizard.performFinish());
        } finally {
            dialog.close();
            // Runs the pending events of the closing dialog before the second wizard opens.
            UiThreadExtension.processEvents();
        }

        // Cancel after Next creates nothing
        wizard = (NewMainNodeWizard)descriptor.createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
        dialog = new WizardDialog(editor.getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The name of a file that is there already is refused
        wizard._nodePage.setNodeName("a." + BaseTypeNode.FILE_EXTENSION);
        assertFalse(wizard.canFinish());
        assertEquals(NLS.bind(Messages.ResourceGroup_nameExists, type.getName().toLowerCase()),
            wizard._nodePage.getErrorMessage());
        // With both of the page's validators set, the file one still sees a file in the chosen folder
        List<IPath> checked = new ArrayList<>();
        wizard._nodePage.setValidator(new IPageValidator() {
            @Override public boolean validate(BaseNode node) { return true; }
            @Override public String getErrorMessage() { return null; }
        });
        wizard._nodePage.setFileValidator(new IPageFileValidator() {
            // ArrayList.add returns true, so this validator accepts every file while recording its
            // path.
            @Override public boolean validate(IFile file) { return checked.add(file.getFullPath()); }
            @Override public String getErrorMessage() { return null; }
        });
        wizard._nodePage.setNodeName("b");
        // get(0) throws if setNodeName did not run the file validator; dropping the file name must
        // leave the repository-type folder.
        assertEquals(project.getFolder(type.getRepositoryType()).getFullPath(), checked.get(0).removeLastSegments(1));
        GuiUtils.pushButton(DialogDriver.button(dialog.getShell(), IDialogConstants.NEXT_LABEL));
        assertSame(wizard._propertiesPage, dialog.getCurrentPage());
        GuiUtils.pushButton(DialogDriver.button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
        // A closed WizardDialog has no shell.
        assertNull(dialog.getShell());
        assertFalse(project.getFolder(type.getRepositoryType()).getFile("b." + BaseTypeNode.FILE_EXTENSION).exists());
    }

    /**
     * Depth-first search for the first Text whose data equals the property name, in child order;
     * null when none matches.
     */
    private static Text findText(Composite c, String property) {
        for (Control child : c.getChildren()) {
            if (child instanceof Text && property.equals(child.getData())) return (Text)child;
            Text t = child instanceof Composite ? findText((Composite)child, property) : null;
            if (t != null) return t;
        }
        return null;
    }
}
