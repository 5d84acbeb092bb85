package com.valtano.gui.wizard;

import com.valtano.base.AppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.Messages;
import com.valtano.gui.eclipse.IResourcePathValidator;
import com.valtano.gui.eclipse.ResourceAndContainerGroup;
import com.valtano.util.Util;

import java.io.InputStream;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Wizard page for choosing a container and naming a resource within it.
 * <p>
 * Subclasses may override:
 * <ul>
 * <li><code>getInitialContents</code></li>
 * <li><code>getNewFileLabel</code></li>
 * <li><code>validatePage</code></li>
 * <li><code>handleEvent</code></li>
 * </ul>
 */
public class ResourcePage extends WizardPage implements Listener,
        IResourcePathValidator {
    /**
     * Height hint handed to the resource group's container tree when the controls are built.
     */
    private static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;

    // initial value stores
    private IStructuredSelection currentSelection;

    private IFile newFile;

    protected String _newFileLabel;

    protected String _newFileWord;

    /**
     * Minimum number of path segments the container path needs; -1 or 1 turns the check off, as
     * does any value at or below the real segment count.
     */
    protected int _minimumPathLength = -1;

    protected ResourceAndContainerGroup resourceGroup;

    private String initialFileName;

    private IPath initialContainerFullPath;

    protected IContainer _root;

    protected int _options;

    protected AppEditor _editor;

    protected boolean _useSuperClassTitle;

    protected String _preferredMessage;

    protected ViewerFilter _filter;

    private String resourceLabel;

    // Whether a project itself may be chosen as the container
    protected boolean _allowProjects;

    // Allow writing to the tree
    protected boolean _allowWrites = false;

    protected String resourceName;

    protected IWizardImageHolder mapWizardHolder;

    protected TDMWizardBanner banner;

    /**
     * Page name passed to the WizardPage constructor; every instance shares it.
     */
    public static final String ID = "NodePage"; //$NON-NLS-1$

    // We need some way of accessing the messages for test cases
    // Setting a static here works as long as tests are run
    // sequentially
    public static String _testMessage;

    public static String _testErrorMessage;

    /**
     * Clears both recorded messages; the constructor calls this so a new page starts with nothing
     * recorded.
     */
    public static void resetTest() {
        _testMessage = null;
        _testErrorMessage = null;
    }

    /**
     * Creates a new resource wizard page. If the initial resource selection is not empty, the
     * container of its first resource is used as the default container.
     *
     * @param editor the editor
     * @param newFileLabel the label for the resource
     * @param newFileWord the word used for the resource
     * @param options the resource group options; must not be 0
     * @param selection the current resource selection
     */
    public ResourcePage(AppEditor editor, String newFileLabel, String newFileWord, int options,
            IStructuredSelection selection) {
        super(ID);
        resetTest();

        if (options == 0) {
            Util.impossible("must specify an option"); //$NON-NLS-1$
        }
        _editor = editor;
        _newFileLabel = newFileLabel;
        _newFileWord = newFileWord;
        _options = options;
        if (selection != null) {
            currentSelection = selection;
        }

        // With ALLOW_DIR the page starts complete, since nothing has to be entered; otherwise it
        // stays incomplete until validation passes.
        if ((options & ResourceAndContainerGroup.ALLOW_DIR) != 0) {
            // We don't need anything for this
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    /**
     * Records that the title was set explicitly
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Records that a subclass or caller set the title on purpose.
        _useSuperClassTitle = true;
    }

    public void setPreferredMessage(String message) {
        _preferredMessage = message;
    }

    public void setFilter(ViewerFilter filter) {
        _filter = filter;
    }

    public void setFilterReposType(String filterReposType, boolean dirOnly) {
        // Reads isAllowWrites() now, so setAllowWrites must come before this call or the filter
        // keeps the old value.
        _filter = GuiUtils.getReposObjectFilter(_editor.getRuntime(), filterReposType, dirOnly,
                isAllowWrites());
    }

    /**
     * Whether a project itself may be selected as the container
     */
    public void setAllowProjects(boolean allowProjects) {
        _allowProjects = allowProjects;
    }

    public boolean isAllowWrites() {
        return _allowWrites;
    }

    /**
     * @param allowWrites true if writes to the repository are desired
     */
    public void setAllowWrites(boolean allowWrites) {
        _allowWrites = allowWrites;
    }

    /**
     * Sets the current workbench selection for this wizard.
     *
     * @param selection
     */
    public void setSelection(IStructuredSelection selection) {
        currentSelection = selection;
    }

    public IStructuredSelection getSelection() {
        return currentSelection;
    }

    /**
     * Override so we can record the message
     */
    @Override
    public void setMessage(String message) {
        super.setMessage(message);
        _testMessage = message;
    }

    /**
     * Override so we can record the message
     */
    @Override
    public void setErrorMessage(String message) {
        super.setErrorMessage(message);
        _testErrorMessage = message;
    }

    public void setResourceLabel(String resourceLabel) {
        this.resourceLabel = resourceLabel;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Dialog units have to be set up before any size conversions in the controls built below.
        initializeDialogUnits(parent);

        Composite topLevel = new Composite(parent, SWT.NONE);
        topLevel.setLayout(new GridLayout());
        topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));
        topLevel.setFont(parent.getFont());

        // Banner
        if (mapWizardHolder != null) {
            banner = mapWizardHolder.addCurrentPanel(topLevel);
        }

        // top level group
        resourceGroup = new ResourceAndContainerGroup(this, getNewFileWord(), _options);
        // The group calls back into validateResourcePath on this page whenever it checks a
        // container path.
        resourceGroup.setResourcePathValidator(this);
        if (resourceLabel != null) {
            resourceGroup.setResourceLabel(resourceLabel);
        }
        resourceGroup.createContents(topLevel, getNewFileLabel(), SIZING_CONTAINER_GROUP_HEIGHT);

        // The container is filled before the file name, and both before the filter is added, so
        // the first validation sees the initial values.
        initialPopulateContainerNameField();
        if (initialFileName != null) {
            resourceGroup.setResource(initialFileName);
        }

        if (_filter != null) {
            resourceGroup.getTreeViewer().addFilter(_filter);
        }

        // Make initial message picked up
        validatePage();
        setToInitialMessage();
        setControl(topLevel);
    }

    /**
     * Posts the initial message after the filter has been applied
     */
    public void setToInitialMessage() {
        // Clears any error first; a leftover error would hide the information message.
        setErrorMessage(null);
        setMessage(_preferredMessage, IMessageProvider.INFORMATION);
    }

    public IPath getContainerFullPath() {
        // This gets called even if there is no resource
        if (resourceGroup == null) {
            // Before createControl the path set through setContainerFullPath is kept here and
            // returned as is.
            return initialContainerFullPath;
        }

        return resourceGroup.getContainerFullPath();
    }

    public String getResource() {
        if (resourceGroup == null) {
            return initialFileName;
        }
        return resourceGroup.getResource();
    }

    protected InputStream getInitialContents() {
        return null;
    }

    protected String getNewFileLabel() {
        return _newFileLabel;
    }

    protected String getNewFileWord() {
        return _newFileWord;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(Event event) {
        setPageComplete(validatePage());
    }

    /**
     * Fills in the container from the initial path, or else from the first resource of the
     * current selection.
     */
    protected void initialPopulateContainerNameField() {
        if (initialContainerFullPath != null) {
            resourceGroup.setContainerFullPath(initialContainerFullPath);
        } else {
            if (currentSelection == null) {
                return;
            }

            // Only the first selected element counts; a file stands for its parent folder, and
            // resources in unsupported projects or that cannot be reached are ignored.
            Iterator it = currentSelection.iterator();
            if (it.hasNext()) {
                Object object = it.next();

                IResource selectedResource = null;
                if (object instanceof IResource) {
                    selectedResource = (IResource) object;
                } else if (object instanceof IAdaptable) {
                    // Adaptables that give no IResource leave selectedResource null, so the
                    // container stays empty.
                    selectedResource = ((IAdaptable) object).getAdapter(IResource.class);
                }

                // Only allow projects of the correct capabilities
                if ((selectedResource != null)
                        && !_editor.getRuntime().isProjectSupported(selectedResource.getProject())) {
                    selectedResource = null;
                }

                if (selectedResource != null) {
                    if (selectedResource.getType() == IResource.FILE) {
                        selectedResource = selectedResource.getParent();
                    }
                    if (selectedResource.isAccessible()) {
                        resourceGroup.setContainerFullPath(selectedResource.getFullPath());
                    }
                }
            }
        }
    }

    /**
     * Before the controls exist the value is kept and applied in createControl; afterwards it goes
     * straight to the group.
     */
    public void setContainerFullPath(IPath path) {
        if (resourceGroup == null) {
            initialContainerFullPath = path;
        } else {
            resourceGroup.setContainerFullPath(path);
        }
    }

    public void setNodeName(String value) {
        if (resourceGroup == null) {
            initialFileName = value;
        } else {
            resourceGroup.setResource(value);
        }
    }

    @Override
    public String validateResourcePath(IPath path) {
        // must specify at least one segment for the project
        if (path.segmentCount() == 0) {
            return Messages.ResourcePage_0;
        }

        // The first segment is always the project name; checks go from existence, to project
        // support, to depth.
        String project = path.segment(0);
        IProject projectHandle = _editor.getRuntime().findProject(project);
        if ((projectHandle == null) || !projectHandle.exists()) {
            return NLS.bind(Messages.ResourceAndContainerGroup_ProjectDoesNotExist, project);
        } else if (!_editor.getRuntime().isProjectSupported(projectHandle)) {
            return NLS.bind(Messages.ResourcePage_ProjectNotRightType, project,
                    _editor.getCapabilities().getName());
        } else if (!_allowProjects && (path.segmentCount() <= 1)) {
            return NLS.bind(Messages.ResourcePage_PleaseSelectFolder, getNewFileLabel());
        }

        // Example: with a minimum of 3, "/proj/folder" (2 segments) is turned down and "/proj/a/b"
        // passes.
        if ((_minimumPathLength != 1) && (path.segmentCount() < _minimumPathLength)) {
            return Messages.ResourcePage_SpecifyAdditionalFolder;
        }
        return null;
    }

    /**
     * Returns whether this page's complete.
     *
     * @return <code>true</code> if complete, or <code>false</code> if incomplete
     */
    protected boolean validatePage() {
        boolean valid = true;

        // Returns false with no message set when the controls are not built yet.
        if (resourceGroup == null) {
            return false;
        }

        IPath containerFullPath = resourceGroup.getContainerFullPath();
        if (containerFullPath != null) {
            String errMessage = validateResourcePath(containerFullPath);
            if (errMessage != null) {
                setErrorMessage(errMessage);
                setMessage(null);
                return false;
            }
        }

        // A name with no container, or with an empty container path, is an error even when the
        // path check above passed.
        if ((resourceGroup.getResource() != null) && (resourceGroup.getResource().length() > 0)) {
            if ((containerFullPath == null) || (resourceGroup.getContainerFullPath().segmentCount() == 0)) {
                setErrorMessage(Messages.ResourcePage_SpecifyContainingProject);
                setMessage(null);
                return false;
            }
        }

        if (!resourceGroup.areAllValuesValid()) {
            // An empty name or container shows as a warning and clears the error, yet the page
            // still counts as incomplete.
            if ((resourceGroup.getProblemType() == ResourceAndContainerGroup.PROBLEM_RESOURCE_EMPTY)
                    || (resourceGroup.getProblemType()
                            == ResourceAndContainerGroup.PROBLEM_CONTAINER_EMPTY)) {
                // These are not errors, they are just messages where we
                // proceed anyhow
                setMessage(resourceGroup.getProblemMessage(), IMessageProvider.WARNING);
                setErrorMessage(null);
            } else {
                // these are actual errors
                setErrorMessage(resourceGroup.getProblemMessage());
            }
            valid = false;
        } else {
            String name = getResource();
            if (name != null) {
                // Keeps the last name that passed; an empty or failed name leaves the old value.
                resourceName = name;
            }

            setErrorMessage(null);
            setMessage(_preferredMessage, IMessageProvider.INFORMATION);
        }

        return valid;

    }

    /**
     * Validates the page while keeping the current messages
     */
    @Override
    public boolean isPageComplete() {
        // Validation rewrites the messages as a side effect; they are saved here and put back so a
        // completeness check does not change what is shown.
        String message = getMessage();
        String errorMessage = getErrorMessage();
        boolean result = validatePage();
        // The restored message is always shown as INFORMATION, whatever its type was before.
        setMessage(message, IMessageProvider.INFORMATION);
        setErrorMessage(errorMessage);
        return result;
    }

    public void setMinimumPathLength(int len) {
        _minimumPathLength = len;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Assumes createControl has run; resourceGroup is null until then.
            resourceGroup.setFocus();
        }
    }

    public TreeViewer getContainerTreeViewer() {
        return resourceGroup.getTreeViewer();
    }

    public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
        this.mapWizardHolder = mapWizardHolder;
    }

    public void setResourceGroupPath(IPath path) {
        // Unlike setContainerFullPath, this fails when the controls have not been built yet.
        resourceGroup.setContainerFullPath(path);
    }
}
