package com.valtano.gui.wizard;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.IconManager;
import com.valtano.gui.Messages;
import com.valtano.gui.eclipse.ResourceAndContainerGroup;

/**
 * The new wizard of a main node type: the folder and name (NodePage), the node's properties
 * (PropertiesPage), then on Finish the main node file is written (ProgressPage) and the
 * FinishedPage shows it done; Finish there closes the wizard.
 * <p>
 * Started by the type's new command (runWizard) or from the workbench's New wizards, where the
 * type name comes as the class's initialization data.
 */
public class NewMainNodeWizard extends PrevPageTrackingWizard implements IExecutableExtension,
        IWizardImageHolder {
    protected BaseTypeNode _type;
    protected NodePage _nodePage;
    protected PropertiesPage _propertiesPage;
    protected ProgressPage _progressPage;
    protected FinishedPage _finishedPage;
    protected BaseNode _node;
    /** The property edits, done on the node at Finish and kept out of the undo history */
    protected TreeActionComposite _edits;
    /** The created main node file, null until Finish succeeded. */
    protected IFile _file;

    public NewMainNodeWizard() {
    }

    public NewMainNodeWizard(BaseTypeNode type) {
        _type = type;
    }

    /**
     * Opens the wizard for the main node type of the selected repository folder, or else for the
     * first type that has a new wizard.
     */
    public static void runWizard() {
        GuiAppEditor editor = (GuiAppEditor)AppEditorHelper.getEditor();
        IStructuredSelection selection = editor.getCurrentSelection();
        NewMainNodeWizard wizard = new NewMainNodeWizard(findType(editor.getRuntime(), selection));
        wizard.init(editor.getWorkbench(), selection);
        new WizardDialog(editor.getShell(), wizard).open();
    }

    static BaseTypeNode findType(AppRuntime runtime, IStructuredSelection selection) {
        Object o = selection == null ? null : selection.getFirstElement();
        IResource res = o == null ? null : ResourceHelper.getResourceFromSelection(o);
        if (res != null && res.getFullPath().segmentCount() > 1) {
            BaseTypeNode type = runtime.getNodeTypeManager().getNodeTypeForRepType(res.getFullPath().segment(1));
            if (type != null && type.isShouldCreateNewWizard()) {
                return type;
            }
        }
        for (Iterator<BaseTypeNode> it = runtime.getNodeTypeManager().getAllTypes(); it.hasNext();) {
            BaseTypeNode type = it.next();
            if (type.isShouldCreateNewWizard()) {
                return type;
            }
        }
        return null;
    }

    /**
     * From org.eclipse.ui.newWizards: data is the node type's name (GuiUtils.createWizardElement).
     */
    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        AppRuntime runtime = AppEditorHelper.getEditor().getRuntime();
        for (Iterator<BaseTypeNode> it = runtime.getNodeTypeManager().getAllTypes(); it.hasNext();) {
            BaseTypeNode type = it.next();
            if (type.getName().equals(data)) {
                _type = type;
            }
        }
    }

    @Override
    public void addPages() {
        setWindowTitle(NLS.bind(Messages.BaseTypeNodeGuiHandler_New, _type.getName()));
        int options = ResourceAndContainerGroup.REQUIRE_NEW | ResourceAndContainerGroup.ALLOW_NEW_DIR;

        _nodePage = new NodePage(_type, options, _selection);
        // A selected project stands for its repository folder
        _nodePage.setSelection(_selection);
        Object folder = _nodePage.getSelection() == null ? null : _nodePage.getSelection().getFirstElement();
        if (folder instanceof IContainer && !((IContainer)folder).exists()) {
            // Made on Finish
            _nodePage.setContainerFullPath(((IContainer)folder).getFullPath());
        }
        _nodePage.setFilterReposType(_type.getRepositoryType(), true);
        _nodePage.setWizardImageHolder(this);
        addPage(_nodePage);

        _propertiesPage = new PropertiesPage();
        _propertiesPage.setNodeType(_type);
        _propertiesPage.setWizardImageHolder(this);
        addPage(_propertiesPage);

        _progressPage = new ProgressPage();
        _progressPage.setTitle(NLS.bind(Messages.BaseTypeNodeGuiHandler_Create, _type.getName()));
        addPage(_progressPage);

        _finishedPage = new FinishedPage(_type, options, _selection);
        _finishedPage.setWizardImageHolder(this);
        addPage(_finishedPage);
    }

    /**
     * NodePage leads to the PropertiesPage; on a real Next the new node is made and shown there.
     * The last two pages are reached only by Finish.
     */
    @Override
    protected IWizardPage chooseNextPage(IWizardPage page) {
        if (page != _nodePage) {
            return null;
        }
        if (_nodePage.isNextPressed()) {
            prepareNode();
        }
        return _propertiesPage;
    }

    /**
     * Makes the node (once) and gives it the name from the NodePage.
     */
    protected void prepareNode() {
        if (_node == null) {
            _node = _type.createBaseNode();
        }
        try {
            _node.setName(_nodePage.getResource());
        } catch (Exception e) {
            // the NodePage has checked the name already
        }
        _propertiesPage.setNode(_node);
        if (_propertiesPage._propSheet != null) {
            if (_edits == null) {
                _edits = new TreeActionComposite(_type.getName(), _type.getEditor());
            }
            _propertiesPage._propSheet.getForm().setPropertyChangeAction(_edits);
        }
    }

    @Override
    public boolean canFinish() {
        return _file != null || super.canFinish();
    }

    /**
     * Writes the main node file and shows the FinishedPage (the wizard stays open); on the
     * FinishedPage it closes the wizard.
     */
    @Override
    public boolean performFinish() {
        if (_file != null) {
            return true;
        }
        if (_node == null) {
            prepareNode();
        }
        if (_edits != null) {
            _propertiesPage._propSheet.getForm().commit();
            _edits.doAction(false);
        }
        IPath containerPath = _nodePage.getContainerFullPath();
        String name = _nodePage.getResource();

        showPage(_progressPage);
        GuiUtils.processEvents();
        try {
            _file = createMainNodeFile(containerPath, name, _node.getDescription(),
                _progressPage.getProgressMonitor());
        } catch (CoreException e) {
            showPage(_nodePage);
            _nodePage.setErrorMessage(e.getStatus().getMessage());
            return false;
        }

        _finishedPage.setTitle(_file.getFullPath().toString());
        showPage(_finishedPage);
        _finishedPage.clearContent();
        _finishedPage.displayFinishedImage();
        GuiAppEditor editor = (GuiAppEditor)_type.getEditor();
        editor.selectInNavigator(_file, editor.getNavigator());
        return false;
    }

    /**
     * Creates container/name.xml (and the missing folders) holding a main node of the type.
     */
    protected IFile createMainNodeFile(IPath containerPath, String name, String description,
            IProgressMonitor monitor) throws CoreException {
        SubMonitor sub = SubMonitor.convert(monitor, NLS.bind(Messages.BaseTypeNodeGuiHandler_Create,
            _type.getName()), 2);
        IContainer container = containerPath.segmentCount() == 1
            ? ResourcesPlugin.getWorkspace().getRoot().getProject(containerPath.segment(0))
            : ResourcesPlugin.getWorkspace().getRoot().getFolder(containerPath);
        createFolders(container, sub.split(1));
        IFile file = container.getFile(new Path(name + "." + BaseTypeNode.FILE_EXTENSION));
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<node type=\"" + xmlEscape(_type.getName())
            + "\" name=\"" + xmlEscape(name) + "\""
            + (description == null || description.isEmpty() ? "" : " description=\"" + xmlEscape(description) + "\"")
            + "/>\n";
        file.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false, sub.split(1));
        return file;
    }

    private static void createFolders(IContainer container, IProgressMonitor monitor)
            throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent(), monitor);
            ((IFolder)container).create(false, true, monitor);
        }
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public TDMWizardBanner addCurrentPanel(Composite mainComposite) {
        return addCurrentPanel(mainComposite, SWT.NONE);
    }

    /**
     * A banner with the type's "new" icon and name; once finished it shows the type's icon.
     */
    @Override
    public TDMWizardBanner addCurrentPanel(Composite mainComposite, int style) {
        IconManager icons = ((GuiAppEditor)_type.getEditor()).getIconManager();
        Composite banner = new Composite(mainComposite, style);
        banner.setLayout(new GridLayout(2, false));
        banner.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        Label image = new Label(banner, SWT.NONE);
        image.setImage(icons.getIcon(_type.getNewIconNumber()));
        new Label(banner, SWT.NONE).setText(_type.getName());
        return new TDMWizardBanner(banner, image, icons.getIcon(_type.getIconNumber()));
    }

    @Override
    public void dispose() {
        if (_propertiesPage != null && _propertiesPage._propSheet != null) {
            _propertiesPage._propSheet.dispose();
        }
        super.dispose();
    }
}
