package com.valtano.gui.eclipse;

import com.valtano.base.InvalidNameException;
import com.valtano.base.ReposDelegate;
import com.valtano.gui.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Combines a container tree with an optional resource name field and checks the selection against
 * the option flags, recording the first problem found.
 */
public class ResourceAndContainerGroup implements Listener {

    // Constants ------------------------------------------------------------------------

    /**
     * Indicates no problems.
     */
    public static final int PROBLEM_NONE = 0;

    /**
     * Indicates a resource name cannot be empty.
     */
    public static final int PROBLEM_RESOURCE_EMPTY = 1;

    /**
     * Indicates a resource name already exists.
     */
    public static final int PROBLEM_RESOURCE_EXIST = 2;

    /**
     * Indicates a resource name contains a separator.
     */
    public static final int PROBLEM_RESOURCE_CONTAINS_SEPARATOR = 3;

    /**
     * Indicates a resource path is invalid.
     */
    public static final int PROBLEM_PATH_INVALID = 4;

    /**
     * Indicates a project or folder is empty.
     */
    public static final int PROBLEM_CONTAINER_EMPTY = 5;

    /**
     * Indicates a project does not exist.
     */
    public static final int PROBLEM_PROJECT_DOES_NOT_EXIST = 6;

    /**
     * Indicates an invalid name.
     */
    public static final int PROBLEM_NAME_INVALID = 7;

    /**
     * Indicates an occupied path.
     */
    public static final int PROBLEM_PATH_OCCUPIED = 8;


    // Variables ------------------------------------------------------------------------

    /**
     * Client to notify of events.
     */
    private Listener client;

    /**
     * The type of resource to be referred to; described in messages.
     */
    private String resourceType = Messages.ResourceGroup_resource;

    /**
     * Problem message.
     */
    private String problemMessage = ""; //$NON-NLS-1$

    /**
     * Problem type.
     */
    private int problemType;

    /**
     * Linked container group.
     */
    private ContainerSelectionGroup containerGroup;

    /**
     * Widget field for the resource name.
     */
    private Text resourceNameField;

    /**
     * A String for the resource label
     */
    private String resourceLabel;

    /**
     * A validator used to validate the selected path.
     */
    private IResourcePathValidator resourcePathValidator;


    // Static --------------------------------------------------------------------------

    /**
     * The width of a text field
     */
    private static final int SIZING_TEXT_FIELD_WIDTH = 250;

    /**
     * Indicates whether the model object itself is selectable.
     */
    public final static int ALLOW_DIR = 1 << 4;

    /**
     * Indicates whether selection of an existing object or the entering of a new name is required.
     */
    public final static int REQUIRE_NEW = 1 << 5;

    /**
     * Indicates whether existing files may be selected.
     */
    public final static int ALLOW_EXISTING = 1 << 6;

    /**
     * Indicates whether a new folder may be selected at runtime.
     */
    public final static int ALLOW_NEW_DIR = 1 << 7;

    /**
     * Bit mask of ALLOW_DIR, REQUIRE_NEW, ALLOW_EXISTING and ALLOW_NEW_DIR.
     */
    protected int _options;


    // Methods --------------------------------------------------------------------------

    /**
     * Creates a new resource group that can be used to get a valid resource name from a user.
     * 
     * @param client The object that reacts to changes in this control
     * @param resourceType Name of the resource
     * @param options A bit-mask indicating options of this group (e.g., {@linkplain #ALLOW_EXISTING ALLOW_EXISTING})
     */
    public ResourceAndContainerGroup(Listener client, String resourceType, int options) {

        this.resourceType = resourceType;
        this._options = options;
        this.client = client;
    }

    /**
     * Sets a {@link IResourcePathValidator} which can be used to validate the selected path.
     */
    public void setResourcePathValidator(IResourcePathValidator resourcePathValidator) {

        this.resourcePathValidator = resourcePathValidator;
    }

    /**
     * Sets the label text that will be added to this composite.
     */
    public void setResourceLabel(String label) {

        this.resourceLabel = label;
    }

    /**
     * Returns whether all field values are valid.
     */
    public boolean areAllValuesValid() {

        // Reflects the last validateControls run; before createContents no validation has run, so
        // this holds the initial PROBLEM_NONE.
        if (problemType == PROBLEM_NONE) {

            return true;
        }

        return false;
    }

    /**
     * Creates this composite's widgets.
     * 
     * @param parent The parent composite
     * @param resourceLabelString The label for the resource name field
     * @param heightHint The preferred height for this group
     */
    public void createContents(Composite parent, String resourceLabelString, int heightHint) {

        Font font = parent.getFont();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        composite.setFont(font);

        if (resourceLabel != null) {

            Label label = new Label(composite, SWT.NONE);
            label.setText(resourceLabel);
            label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        // Create the container selection tree.
        containerGroup =
                new ContainerSelectionGroup(composite, this, ((_options & ALLOW_NEW_DIR) != 0), null, true, heightHint,
                        SIZING_TEXT_FIELD_WIDTH);

        // The tree always starts at the workspace root, whatever path is set later.
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        containerGroup.setInitialContainer(root);

        // The name field exists only with REQUIRE_NEW; otherwise resourceNameField stays null and
        // getResource returns null.
        if ((_options & REQUIRE_NEW) != 0) {

            composite = new Composite(composite, SWT.NONE);
            layout = new GridLayout();
            layout.numColumns = 2;
            layout.marginWidth = 0;
            composite.setLayout(layout);
            composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            composite.setFont(font);

            Label label = new Label(composite, SWT.NONE);
            label.setText(resourceLabelString);
            label.setFont(font);

            resourceNameField = new Text(composite, SWT.BORDER);
            resourceNameField.addListener(SWT.Modify, this);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.widthHint = SIZING_TEXT_FIELD_WIDTH;
            resourceNameField.setLayoutData(data);
            resourceNameField.setFont(font);
        }

        // Run once so the problem state matches the freshly built controls.
        validateControls();
    }

    /**
     * Returns the tree viewer of the container group.
     */
    public TreeViewer getTreeViewer() {

        // Valid only after createContents, since containerGroup is null before then.
        return containerGroup.getTreeViewer();
    }

    /**
     * Returns the resource as an absolute path.
     */
    public IPath getContainerFullPath() {

        return containerGroup.getContainerFullPath();
    }

    /**
     * Returns the problem message.
     */
    public String getProblemMessage() {
        return problemMessage;
    }

    /**
     * Returns the problem type.
     */
    public int getProblemType() {
        return problemType;
    }

    /**
     * Returns the name of the resource.
     */
    public String getResource() {

        if (resourceNameField == null) {
            return null;
        }
        return resourceNameField.getText();
    }

    /**
     * Notifies this listener that the given widget event has occurred.
     */
    public void handleEvent(Event e) {
        // Validation runs before the client is told, so the client sees the current problem state.
        validateControls();
        if (client != null) {
            client.handleEvent(e);
        }
    }

    /**
     * Sets the path of the resource.
     */
    public void setContainerFullPath(IPath path) {
        IPath containerPath = path;
        IResource resource = null;
        // Walks up toward the root until an existing member is found, e.g. /p/a/b with only /p
        // existing selects /p.
        while (resource == null) {
            resource = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
            if (resource != null) {
                containerGroup.setSelectedContainer(resource);
            } else {
                containerPath = containerPath.removeLastSegments(1);
            }
        }

        // Set the new container name if possible
        if ((_options & ALLOW_NEW_DIR) != 0 && !containerPath.equals(path)) {
            containerGroup.setContainerName(path.toString());
        }

        validateControls();
    }

    /**
     * Sets the focus in the widget
     */
    public void setFocus() {
        if (resourceNameField != null) {
            resourceNameField.setSelection(0, resourceNameField.getText().length());
            resourceNameField.setFocus();
        } else
            containerGroup.setFocus();
    }

    /**
     * Sets the name of the resource.
     */
    public void setResource(String value) {
        if (resourceNameField != null) {
            resourceNameField.setText(value);
        }
        validateControls();
    }

    /**
     * Reports whether the entered container name is valid.
     * 
     * @return <code>true</code> if container value is OK, otherwise <code>false</code>
     */
    protected boolean validateContainer() {
        IPath dirPath = this.containerGroup.getContainerFullPath();
        if (dirPath == null) {
            problemType = PROBLEM_CONTAINER_EMPTY;
            problemMessage = Messages.ResourceGroup_folderEmpty;
            return false;
        }

        return true;
    }

    /**
     * Checks if the current state of the controls are valid or not. This method sets the <code>problemType</code> and
     * <code>message</code> variables, which can be obtained using their corresponding accessors. These are useful if the client handles
     * errors or warnings themselves.
     * 
     * @return <code>true</code> if complete, otherwise <code>false</code>
     */
    protected boolean validateControls() {
        // Before createContents there is nothing to check, so validation reports incomplete.
        if (containerGroup == null) {
            return false;
        }

        // Initially set to no problems.
        problemType = PROBLEM_NONE;
        problemMessage = ""; //$NON-NLS-1$

        if (!validateContainer()) {
            return false;
        }

        if (!validateResourceName()) {
            return false;
        }

        IPath containerPath = containerGroup.getContainerFullPath();
        if (resourceNameField != null) {
            // With a name field the name is appended; an empty name leaves the container path as
            // is.
            containerPath = containerPath.append(resourceNameField.getText());
        }
        return validateFullResourcePath(containerPath);
    }

    /**
     * Perform all checks for concerning the full resource path (project name and container path)
     */
    protected boolean validateFullResourcePath(IPath containerPath) {

        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
        // A missing resource counts as a container, so a path not yet created passes the folder
        // check.
        boolean isContainer = resource instanceof IContainer || resource == null;

        /**
         * If a resource path validator has been set, it will be used.
         */
        if (resourcePathValidator != null) {

            String errorMsg = resourcePathValidator.validateResourcePath(containerPath);

            if (errorMsg != null) {

                problemType = PROBLEM_PATH_INVALID;
                problemMessage = errorMsg;
                return false;
            }
        }


        // The first segment is the project; a root path has no segment, so this check is skipped.
        String projectName = containerPath.segment(0);
        if (projectName != null && ResourcesPlugin.getWorkspace().getRoot().findMember(projectName) == null) {

            // The given project does not exist.
            problemType = PROBLEM_PATH_INVALID;
            problemMessage = NLS.bind(Messages.ResourceAndContainerGroup_ProjectDoesNotExist, projectName);
            return false;
        }

        // With ALLOW_EXISTING only an existing, accessible, non-container resource passes; folders
        // and missing paths fail.
        if ((this._options & ALLOW_EXISTING) != 0 && (isContainer || resource == null || !resource.isAccessible())) {

            problemType = PROBLEM_PATH_INVALID;
            problemMessage = Messages.ResourceAndContainerGroup_SelectExistingObject;
            return false;
        }

        // Applies only when neither REQUIRE_NEW nor ALLOW_EXISTING is set and ALLOW_DIR is: then
        // an existing file is rejected.
        if ((this._options & (REQUIRE_NEW | ALLOW_EXISTING)) == 0 && (_options & ALLOW_DIR) != 0 && !isContainer) {

            problemType = PROBLEM_PATH_INVALID;
            problemMessage = Messages.ResourceAndContainerGroup_SelectFolder;
            return false;
        }

        // With REQUIRE_NEW the name must not be that of an existing file.
        if ((this._options & REQUIRE_NEW) != 0 && !isContainer) {

            problemType = PROBLEM_RESOURCE_EXIST;
            problemMessage = NLS.bind(Messages.ResourceGroup_nameExists, resourceType);
            return false;
        }
        return true;
    }

    /**
     * Reports whether the resource name is valid.
     * 
     * @return <code>true</code> if resource name is OK, otherwise <code>false</code>
     */
    protected boolean validateResourceName() {

        if (resourceNameField == null) {

            return true;
        }
        String resourceName = resourceNameField.getText();
        try {

            // checkName runs before the empty check, so an empty name gets whatever result
            // checkName gives for it.
            ReposDelegate.checkName(resourceName);
        } catch (InvalidNameException ex) {

            problemType = PROBLEM_NAME_INVALID;
            problemMessage = ex.getMessage() + " " + NLS.bind("", resourceType); //$NON-NLS-2$

            return false;
        }
        if (resourceName.equals("") && (_options & REQUIRE_NEW) != 0) {

            problemType = PROBLEM_RESOURCE_EMPTY;
            problemMessage = NLS.bind("", resourceType); //$NON-NLS-1$
            return false;
        }

        Path p = new Path(""); //$NON-NLS-1$
        // Checks the name as a workspace path string; isValidPath does not use the state of p.
        if (!p.isValidPath(resourceName)) {

            problemType = PROBLEM_NAME_INVALID;
            problemMessage = NLS.bind("", resourceName); //$NON-NLS-1$
            return false;
        }
        return true;
    }
}
