/*
 * Lets the user pick a resource under a named folder of the selected project's workspace and
 * exposes it as a SAX InputSource. createControl looks up the folder and shows a label saying
 * whether it exists. pageOpened then opens a non-blocking tree dialog rooted at that folder, and
 * its OK button records the chosen resource's URL, updates the label and refreshes the wizard
 * buttons. The node path, node label and image holder setters must be called before createControl,
 * which reads them. The page is complete only while an input source is held.
 */
package com.valtano.gui.wizard;

import com.valtano.base.ResourceHelper;
import com.valtano.gui.Messages;
import com.valtano.gui.NavigatorContentProvider;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.xml.sax.InputSource;

public class WorspaceNodeSourcePage extends WizardPage implements InputSourceProvider {

    protected static final boolean ALLOW_MULTIPLE = true;

    protected String _workspaceNodeLabel;
    protected String _workspaceNode;
    private Label _selectedApiDescription;
    protected InputSource _inputSource;

    protected Shell _parentShell;
    private IWizardImageHolder _wizardImageHolder;

    private ElementTreeSelectionDialog _etsDialog;

    private IFolder _folder;

    public WorspaceNodeSourcePage() {
        super("WorspaceNodeSourcePage");
        setTitle(Messages.WorspaceNodeSourcePage_0);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout());

        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite);
        }

        addWorkspaceNode(composite, _workspaceNodeLabel, _workspaceNode);
    }

    private void addWorkspaceNode(Composite fileResourceComp,
            String workspaceNodeLabel,
            String workspaceNode) {

        String labelText = null;

        // Clears any earlier choice so a freshly built page starts incomplete.
        _inputSource = null;

        // See if the passed in node exists
        _folder = getWorkspaceNodeFolder(workspaceNode);
        // A missing path or a non-folder member both give null, so the label names the missing
        // node using the caller's label text; otherwise it shows the prompt text that
        // handleResourceSelection also uses for an empty choice.
        if (_folder == null) {
            labelText = NLS.bind(Messages.WorspaceNodeSourcePage_5, workspaceNodeLabel);
        } else {
            labelText = Messages.WorspaceNodeSourcePage_3;
        }

        _selectedApiDescription = new Label(fileResourceComp, SWT.WRAP);
        _selectedApiDescription.setText(labelText);
        _selectedApiDescription.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

    }

    @Override
    public InputSource getInputSource() {
        return _inputSource;
    }

    @Override
    public boolean isPageComplete() {
        if (_inputSource != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canFlipToNextPage() {
        Shell shell = getWizard().getContainer().getShell();
        // _parentShell is only assigned here and is the parent shell of the tree dialog, so the
        // dialog gets whatever value this held when pageOpened ran.
        _parentShell = shell.getParent().getShell();

        return super.canFlipToNextPage();
    }

    /**
     * Get the folder for the workspace node 
     */
    private IFolder getWorkspaceNodeFolder(String workspaceNode) {
        IResource node = getWorkspaceNode(workspaceNode);
        // Only an existing folder is accepted; files and folders not present on disk fall through
        // to null.
        if (node != null && node instanceof IFolder) {
            IFolder folder = (IFolder)node;
            if (!folder.exists()) {
                return null;
            }
            return (IFolder)node;
        }
        // Invalid node
        return null;
    }
    
    /**
     * Get the specified node from the project of the current selection.
     * If the node does not exist, return null
     */
    private IResource getWorkspaceNode(String workspaceNode) {
        // The cast requires the hosting wizard to be a PrevPageTrackingWizard, or it throws
        // ClassCastException.
        PrevPageTrackingWizard wizard = (PrevPageTrackingWizard) getWizard();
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

        // The path is resolved relative to the project of the first selected element, so a node
        // "api" in project P gives P/api, or null if no such member exists.
        return project.findMember(workspaceNode);
    }
      
    public void pageOpened() {

        // Begin loading the dialog
        if (_folder != null) {
            // No dialog is prepared when the folder was not found, leaving getEtsDialog returning
            // null.
            _etsDialog = prepareResourceDialog(_folder);
        }
    }

    public ElementTreeSelectionDialog prepareResourceDialog(Object input) {
        
        // One object serves as both label and content provider.
        StudioFilterNavigatorContentProvider provider =
                new StudioFilterNavigatorContentProvider(NavigatorContentProvider.STYLE_NORMAL);

        final ElementTreeSelectionDialog ed =
                new ElementTreeSelectionDialog(_parentShell, provider, provider);
        ed.setAllowMultiple(false);
        ed.setTitle(Messages.WorspaceNodeSourcePage_1);
        ed.setInput(input);
        ed.setMessage(Messages.WorspaceNodeSourcePage_2);
        // Opening without blocking makes open return at once, so the page keeps running. The OK
        // button is created while the dialog opens, which is why the listener is attached after
        // open.
        ed.setBlockOnOpen(false);
        ed.open();
        ed.getOkButton().addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                handleResourceSelection(ed.getResult());
            }
        });
        return ed;
    }

    private void handleResourceSelection(Object[] objs) {
        String labelText = null;
        IResource res;
        _inputSource = null;

        // Only the first result is used, matching the single-selection dialog. A null or empty
        // result clears the input source and restores the prompt text.
        res = (objs != null && objs.length >= 1) ? (IResource) objs[0] : null;

        if (res == null) {
            labelText = Messages.WorspaceNodeSourcePage_3;
        } else {
            labelText = NLS.bind(Messages.WorspaceNodeSourcePage_4, res.getName());

            _inputSource = new InputSource();
            // The resource's URL becomes the system id, so a parser reading this source locates
            // the content through it.
            _inputSource.setSystemId(ResourceHelper.resourceToUrl(res));
        }

        _selectedApiDescription.setText(labelText);
        // Makes the container re-query isPageComplete, so Next and Finish reflect the new choice.
        getWizard().getContainer().updateButtons();
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        _wizardImageHolder = wizardImageHolder;
    }

    public void setWorkspaceNodeLabel(String workspaceNodeLabel) {
        _workspaceNodeLabel = workspaceNodeLabel;
    }
    
    public void setWorkspaceNode(String workspaceNode) {
        _workspaceNode = workspaceNode;
    }

    /**
     * Null until pageOpened has found the folder and prepared the dialog.
     */
    public ElementTreeSelectionDialog getEtsDialog() {
        return _etsDialog;
    }
}
