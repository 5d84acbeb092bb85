/*
 * A wizard page for choosing or naming a resource of one node type inside a project, with its
 * title and informational message picked from the option bits. setSelection redirects an incoming
 * selection to the type's repository folder in its project, unless the selected resource already
 * has this type, and flags when no writable project exists. getSelectedPath joins the container
 * path and the resource name, and getSelectedNode and getSelectedFile resolve that path to a node
 * or a workspace file. validatePage runs its own project and folder checks, then the inherited
 * checks, then the optional node and file validators, stopping at the first failure with its
 * message. After clearContent the page shows only its banner and always counts as valid.
 */
package com.valtano.gui.wizard;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.Messages;
import com.valtano.gui.eclipse.IPageInfos;
import com.valtano.gui.eclipse.ResourceAndContainerGroup;
import com.valtano.util.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class NodePage extends ResourcePage implements Listener, IPageInfos
{
    /**
     * Node type the page works on; when null, getTitle uses the inherited title and setSelection
     * passes the selection through unchanged.
     */
    protected BaseTypeNode _type;
    /**
     * Set by setSelection when no writable project exists; while true, validatePage fails with the
     * no-projects message.
     */
    protected boolean _noUsableProjects;

    /**
     * Holds the last path computed by getSelectedPath, getSelectedNode, getSelectedFile or
     * validatePage, each of which overwrites it.
     */
    private IPath resourcePath;

    /**
     * Only the four-argument constructor sets this; it is reported by isFinishedPage.
     */
    private boolean isFinishedPage = false;

    /**
     * Once true, validatePage always passes and createControl builds only the banner.
     */
    private boolean clearContent = false;

    /**
     * Optional checks run after the inherited validation has passed; a null validator is skipped.
     */
    private IPageValidator validator;
    private IPageFileValidator fileValidator;

    /**
     * False before the first canFlipToNextPage call and while the inherited check runs, so code
     * reached from that check can tell it apart through isNextPressed.
     */
    private boolean nextIsPressed;

    public NodePage(BaseTypeNode type, int options)
    {
        // A null selection is passed on, leaving setSelection to decide the initial location.
        this(type, options, null);
    }

    public NodePage(BaseTypeNode type, int options, IStructuredSelection selection)
    {
        // The type must not be null here: its editor supplies the page's editor, its name fills
        // the title, and the lowercased name becomes the page name.
        super(type.getRuntime().getEditor(), NLS.bind(Messages.NodePage_spaceName, type.getName()), type.getName().toLowerCase(), options, selection);
        _type = type;
    }

    public NodePage(BaseTypeNode type, int options, IStructuredSelection selection, boolean isFinishedPage)
    {
        this(type, options, selection);
        // Set after the chained constructor has returned, so it is still false while that
        // constructor runs.
        this.isFinishedPage = isFinishedPage;
    }


    public String getTitle()
    {
        if (_useSuperClassTitle || _type == null)
        {
            return super.getTitle();
        }

        // Option bits are tested in order ALLOW_EXISTING, then REQUIRE_NEW, then ALLOW_DIR, so the
        // highest set bit decides the title; with none of them set the options are treated as
        // invalid.
        if ((_options & ResourceAndContainerGroup.ALLOW_EXISTING) != 0)
        {
            return NLS.bind(Messages.NodePage_SelectA, _type.getName());
        }
        else if ((_options & ResourceAndContainerGroup.REQUIRE_NEW) != 0)
        {
            // Reading the title also sets the page's informational message; for example, options
            // holding both REQUIRE_NEW and ALLOW_DIR take this branch, not the folder branch.
            setPreferredMessage(Messages.NodePage_AllowDirMessage);
            setMessage(Messages.NodePage_AllowDirMessage, IMessageProvider.INFORMATION);
            return NLS.bind(Messages.NodePage_EnterName, _type.getName());
        }
        else if ((_options & ResourceAndContainerGroup.ALLOW_DIR) != 0)
        {
            setPreferredMessage(Messages.NodePage_AllowDirMessage);
            setMessage(Messages.NodePage_AllowDirMessage, IMessageProvider.INFORMATION);
            return Messages.NodePage_SelectAFolder;
        }
        else
        {
            // If Util.impossible returns normally, an empty title is used.
            Util.impossible("Invalid options specified: " + _options);
            return "";
        }
    }

    public void setSelection(IStructuredSelection sel)
    {
        if (_type != null)
        {
            IProject proj = null;
            // Only the first element counts; a null or empty selection leaves proj null.
            Object selObject = sel != null ? sel.getFirstElement() : null;
            // Check for an IProject selection way above
            if (selObject instanceof IProject)
            {
                proj = (IProject)selObject;
            }
            else if (selObject instanceof IResource)
            {
                IResource selResource = (IResource)selObject;
                // Check if the selected resource types match in which case good
                BaseTypeNode type = _editor.getRuntime().getResourceType(selResource);
                // A resource that already has this page's type is kept as the selection, skipping
                // the project and folder redirection.
                if (_type == type)
                {
                    super.setSelection(sel);
                    return;
                }
                proj = selResource.getProject();
            }
            // Only the flag is set here; a project that is not writable is still used below to
            // build the folder selection.
            if (proj == null || !_editor.getRuntime().isProjectWritable(proj))
            {
                IProject[] projects = _editor.getRuntime().getWritableProjects();
                if (projects.length == 0)
                {
                    _noUsableProjects = true;
                }
            }
            if (proj != null)
            {
                // Builds a folder handle named after the repository type at the project root, e.g.
                // project P with repository type R gives P/R.
                IFolder folder = proj.getFolder(_type.getRepositoryType());
                sel = new StructuredSelection(folder);
            }
        }
        // With no project found, the original selection, possibly null, goes to the superclass
        // unchanged.
        super.setSelection(sel);
    }

    public BaseTypeNode getNodeType()
    {
        return _type;
    }

    public BaseNode getSelectedNode()
    {
        // Also refreshes resourcePath; with no path the runtime is not queried and null is
        // returned.
        resourcePath = getSelectedPath();
        if (resourcePath == null)
        {
            return null;
        }

        return _editor.getRuntime().findMainNodeFullPath(resourcePath);
    }

    public IFile getSelectedFile()
    {
        resourcePath = getSelectedPath();
        if (resourcePath == null)
            return null;
        
        // Gives a workspace file handle for the path; the file need not exist yet.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(resourcePath);
    }

    public IPath getSelectedPath()
    {
        // When REQUIRE_NEW is set a name is required, so a missing name gives no path.
        if (resourceName == null && ((_options & ResourceAndContainerGroup.REQUIRE_NEW) != 0))
        {
            return null;
        }
        // Starts from the container path on each call, so the name is appended once.
        resourcePath = getContainerFullPath();
        // Without a name the container path itself is returned, e.g. /P/R; with name n it becomes
        // /P/R/n.
        if (resourceName != null && resourcePath != null)
        {
            resourcePath = resourcePath.append(resourceName);
        }
        return resourcePath;
    }

    protected boolean validatePage()
    {
        // A cleared page has no input controls left, so it must not block the wizard.
        if (clearContent)
            return true;
        
        // Until the resource group exists there is nothing to validate, so the page stays invalid.
        if (resourceGroup == null)
        {
            return false;
        }
        if (_noUsableProjects)
        {
            // The capability name fills both placeholders of the message.
            setErrorMessage(NLS.bind(Messages.NodePage_NoProjects, _editor.getCapabilities().getName(), _editor
                .getCapabilities().getName()));
            // Each failure branch clears the informational message so that only the error shows.
            setMessage(null);
            return false;
        }
        // Make sure the folder is in the right place if project are not
        // allowed
        if (!_allowProjects && resourceGroup.getContainerFullPath() != null)
        {
            // With projects not allowed, the container must be the type's folder right under a
            // project: /P fails, /P/X fails unless X is the repository type, and /P/R/sub passes.
            resourcePath = getContainerFullPath();
            if (resourcePath.segmentCount() == 1)
            {
                setErrorMessage(NLS.bind(Messages.NodePage_PleaseSelectFolder, _type.getRepositoryType()));
                setMessage(null);
                return false;
            }
            if (resourcePath.segmentCount() >= 2 && !resourcePath.segment(1).equals(_type.getRepositoryType()))
            {
                setErrorMessage(NLS.bind(Messages.NodePage_PleaseSelectFolder, _type.getRepositoryType()));
                setMessage(null);
                return false;
            }
        }
        // Inherited checks run only after the project and folder rules, and the custom validators
        // only if they pass.
        boolean result = super.validatePage();
        if (result && validator != null)
        {
            // The validator gets the node resolved from the current path, or null when no path can
            // be built.
            result = result && validator.validate(getSelectedNode());
            if (!result)
            {
                setErrorMessage(validator.getErrorMessage());
                setMessage(null);
                return false;
            }
        }
        if (result && fileValidator != null)
        {
            // The file validator runs only after the node validator, if any, has passed.
            result = result && fileValidator.validate(getSelectedFile());
            if (!result)
            {
                setErrorMessage(fileValidator.getErrorMessage());
                setMessage(null);
                return false;
            }
        }
        return result;
    }

    public void setResourceName(String resourceName)
    {
        // Sets the inherited name read by getSelectedPath; the page is not revalidated here.
        this.resourceName = resourceName;
    }
    
    public void createControl(Composite parent)
    {
        if (!clearContent)
        {
            // A cleared page skips the inherited controls and gets just a composite holding the
            // banner.
            super.createControl(parent);
        }
        else
        {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout());

            if (mapWizardHolder != null)
            {
                // The banner is kept so clearContent and displayFinishedImage can reach it.
                banner = mapWizardHolder.addCurrentPanel(composite);
            }
            setControl(composite);
        }
    }


    public void clearContent()
    {
        clearContent = true;
        // Needs createControl to have run, since it walks the children of the existing control.
        Control[] children = ((Composite)getControl()).getChildren();
        for (Control control : children)
        {
            // The banner's main composite stays visible; with no banner every child is hidden.
            if (banner == null || control != banner.getMainComposite())
            {
                control.setVisible(false);
            }
        }
    }
    
    public void displayFinishedImage()
    {
        // Without a banner this does nothing.
        if (banner != null)
            banner.displayFinishedImage();
    }

    public boolean isFinishedPage()
    {
        return isFinishedPage;
    }
    
    public void setValidator(IPageValidator validator)
    {
        this.validator = validator;
    }

    public void setFileValidator(IPageFileValidator fileValidator)
    {
        this.fileValidator = fileValidator;
    }
    public boolean canFlipToNextPage()
    {
        // The flag is restored to true on a normal return and when a runtime exception is
        // rethrown.
        nextIsPressed = false;
        try
        {
            boolean result = super.canFlipToNextPage();
            nextIsPressed = true;
            return result;
        }
        catch (RuntimeException e)
        {
            nextIsPressed = true;
            throw e;
        }
    }

    public boolean isNextPressed()
    {
        return nextIsPressed;
    }
}
