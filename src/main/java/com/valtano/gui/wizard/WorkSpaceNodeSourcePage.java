/*
 * Abstract base for wizard pages that look up a named member of the project holding the wizard's
 * current selection and show a label describing what was found. Subclasses set the node path and
 * its label, call addWorkspaceNode while building their controls, and later update the label and
 * supply the InputSource through setInputSource. The wizard must be a PrevPageTrackingWizard,
 * because the lookup casts to it to read its selection.
 */
package com.valtano.gui.wizard;

import com.valtano.base.ResourceHelper;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.InputSource;

public abstract class WorkSpaceNodeSourcePage extends WizardPage implements InputSourceProvider
{

    protected static final boolean ALLOW_MULTIPLE = true;

    /**
     * Readable name inserted into the empty-folder message.
     */
    private String                 _workspaceNodeLabel;

    /**
     * Project-relative path of the member, passed to findMember.
     */
    private String                 _workspaceNode;

    private Label                  _selectedApiDescription;

    private InputSource            _inputSource;

    // The parent shell so we can create another dialog
    private Shell                  _parentShell;

    private IWizardImageHolder     _wizardImageHolder;

    private IFolder                _folder;

    public WorkSpaceNodeSourcePage(String title)
    {
        super("WorkspaceNodeSourcePage");
        setTitle(title);
    }

    /**
     * Clears the input source, resolves the folder, and picks the label text. When no existing
     * folder is found, the empty-folder message is formatted with the node label as its {0}
     * argument; otherwise the empty-selection message is shown. setWorkspaceNode and
     * setWorkspaceNodeLabel must be called first.
     */
    protected void addWorkspaceNode(Composite fileResourceComp,
                                    String emptyFolderMessage,
                                    String emptySelectionMessage)
    {
        String labelText = null;
        _inputSource = null;
        _folder = getWorkspaceNodeFolder(_workspaceNode);
        if (_folder == null) {
            labelText = NLS.bind(emptyFolderMessage, _workspaceNodeLabel);
        } else {
            labelText = emptySelectionMessage;
        }

        // Add Label for when a file/folder has been selected and what was
        // selected
        _selectedApiDescription = new Label(fileResourceComp, SWT.LEFT | SWT.WRAP);

        _selectedApiDescription.setText(labelText);

        _selectedApiDescription.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    @Override
    public boolean canFlipToNextPage()
    {
        // Caches the parent of the wizard shell for dialogs that subclasses open through
        // getPrentShell.
        Shell shell = getWizard().getContainer().getShell();
        _parentShell = shell.getParent().getShell();

        return super.canFlipToNextPage();
    }

    /**
     * Returns the node only when it is an existing folder; a file or a missing member yields null.
     */
    private IFolder getWorkspaceNodeFolder(String workspaceNode)
    {
        IResource node = getWorkspaceNode(workspaceNode);

        if (node != null && node instanceof IFolder) {
            IFolder folder = (IFolder) node;
            if (!folder.exists()) {
                return null;
            }
            return (IFolder) node;
        }
        return null;

    }

    /**
     * Follows the chain selection, first element, resource, project, and returns null at any null
     * link. For example, with /proj/src/a.xml selected and node schemas, it looks up
     * /proj/schemas.
     */
    private IResource getWorkspaceNode(String workspaceNode)
    {
        PrevPageTrackingWizard wizard = ((PrevPageTrackingWizard) getWizard());
        IStructuredSelection selection = wizard.getSelection();
        if (selection == null) {
            return null;
        }

        IResource selRes = ResourceHelper.getResourceFromSelection(selection.getFirstElement());
        if (selRes == null) {
            return null;
        }

        IProject project = selRes.getProject();
        if (project == null) {
            return null;
        }
        return project.findMember(workspaceNode);
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder)
    {
        _wizardImageHolder = wizardImageHolder;
    }

    public void setWorkspaceNodeLabel(String workspaceNodeLabel)
    {
        _workspaceNodeLabel = workspaceNodeLabel;
    }

    public void setWorkspaceNode(String workspaceNode)
    {
        _workspaceNode = workspaceNode;
    }

    @Override
    public InputSource getInputSource()
    {
        // Null until a subclass calls setInputSource, and cleared again by addWorkspaceNode.
        return _inputSource;
    }

    public void setInputSource(InputSource inputSource)
    {
        _inputSource = inputSource;
    }

    public IWizardImageHolder getWizardImageHolder()
    {
        return _wizardImageHolder;
    }

    public Shell getPrentShell()
    {
        return _parentShell;
    }

    public IFolder getFolder()
    {
        return _folder;
    }

    public void setFolder(IFolder folder)
    {
        _folder = folder;
    }

    /**
     * Needs addWorkspaceNode to have created the label first.
     */
    public void setSelectedApiDescriptionText(String labelText) {
        _selectedApiDescription.setText(labelText);
    }
}
