package com.valtano.base;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

import com.valtano.util.Util;

/**
 * The model's runtime: the node types, the main nodes read from their files (each file is read
 * once and kept while it is unchanged), and the saving of changed main nodes.
 */

public class AppRuntimeImpl implements AppRuntime {
    /** findMainNode option: only a main node read before, the file is not read */
    public static final int FIND_NO_RESTORE = 8;

    protected final AppEditor _editor;
    protected Cap _cap;
    protected final NodeTypeManager _nodeTypeManager = new NodeTypeManager();
    protected final ProjectProperties _projectProperties = new ProjectProperties();
    protected final BaseCounters _counters = new BaseCounters();
    protected IProject _currentProject;

    // The main nodes read, by file
    protected final Map<IFile, BaseMainNodeImpl> _mainNodes = new HashMap<>();
    // Files that could not be read, with the modification stamp the user was told about
    protected final Map<IFile, Long> _reportedFailures = new HashMap<>();
    protected String _lastFindMainNodeReason;

    protected int _deferredSaveDepth;
    protected final Set<BaseMainNode> _deferredSaves = new LinkedHashSet<>();

    /**
     * The node types: a main node type "Map" (files in the project folder "maps") whose nodes, and
     * theirs, are "Element"s.
     */
    public AppRuntimeImpl(AppEditor editor) {
        _editor = editor;
        BaseTypeNode element = new BaseTypeNode(this, "Element", "element", null, BaseNodeImpl.class,
                BaseTypeNode.ALLOW_PROPERTIES | BaseTypeNode.ALLOW_COPY | BaseTypeNode.ALLOW_CUT
                        | BaseTypeNode.ALLOW_PASTE | BaseTypeNode.ALLOW_DELETE, 1, 3);
        element.addCreateSubordinateType(element);
        BaseTypeNode map = new BaseTypeNode(this, "Map", "map", "maps", BaseMainNodeImpl.class,
                BaseTypeNode.MAIN_NODE | BaseTypeNode.ALLOW_OPEN | BaseTypeNode.ALLOW_PROPERTIES
                        | BaseTypeNode.ALLOW_VALIDATE | BaseTypeNode.ALLOW_PASTE | BaseTypeNode.NEW_WIZARD
                        | BaseTypeNode.ON_TOOLBAR | BaseTypeNode.ALWAYS_HAS_CHILDREN
                        | BaseTypeNode.LOAD_NODE_ON_SELECTION, 0, 2);
        map.addCreateSubordinateType(element);
        map.setNewWizardExecutor("com.valtano.gui.wizard.NewMainNodeWizard");
        _nodeTypeManager.addType(map);
        _nodeTypeManager.addType(element);
    }

    /** Files whose names start with "." or do not make a node's name are not shown. */
    public static boolean isValidFileName(IFile file) {
        if (file.getName().startsWith(".")) {
            return false;
        }
        try {
            ReposDelegate.checkName(BaseTypeNode.getNameSansExtension(file));
            return true;
        } catch (InvalidNameException e) {
            return false;
        }
    }
    /**
     * Saves the ORDER persistent property of the project's top-level members: the folders of the
     * node types' repository types first, in the order of the types, then the others by name.
     */
    public void calculateAndSavePersistentProps(IProject project, IProgressMonitor monitor, String taskName) {
        monitor.setTaskName(taskName);
        try {
            List<IResource> ordered = new ArrayList<>();
            for (Iterator<BaseTypeNode> it = getNodeTypeManager().getAllTypes(); it.hasNext();) {
                String repType = it.next().getRepositoryType();
                IResource folder = repType == null ? null : project.findMember(repType);
                if (folder instanceof IFolder && !ordered.contains(folder)) {
                    ordered.add(folder);
                }
            }
            IResource[] members = project.members();
            Arrays.sort(members, Comparator.comparing(IResource::getName));
            for (IResource member : members) {
                if (!ordered.contains(member)) {
                    ordered.add(member);
                }
            }
            for (int i = 0; i < ordered.size(); i++) {
                getProjectProperties().setPersistentProperty(ordered.get(i), BaseResourceProperties.ORDER,
                        Integer.toString(i));
            }
        } catch (CoreException e) {
            _editor.showError(Messages.AppRuntimeImpl_BuildingPropsFailed, e);
        }
    }
    /** A new change of the type (TreeAction.SET_PROPERTY etc.), to be set up and done by the caller. */
    public TreeAction createTreeAction(String label, int type) {
        return new TreeAction(label, type, _editor);
    }
    /** Until the matching end, changed main nodes are saved only at the end. */
    public synchronized void startDeferredSaveMode(int options) {
        _deferredSaveDepth++;
    }
    public void endDeferredSaveMode(IProgressMonitor monitor) {
        List<BaseMainNode> toSave;
        synchronized (this) {
            if (--_deferredSaveDepth > 0) {
                return;
            }
            toSave = new ArrayList<>(_deferredSaves);
            _deferredSaves.clear();
        }
        for (BaseMainNode mainNode : toSave) {
            mainNode.uiSave();
        }
    }
    /** The main node of the file at the workspace path (".xml" is added when it has no extension). */
    public BaseMainNode findMainNodeFullPath(IPath path) {
        if (path.getFileExtension() == null) {
            path = path.addFileExtension(BaseTypeNode.FILE_EXTENSION);
        }
        return path.segmentCount() < 2 ? null : findMainNode(getWorkspaceRoot().getFile(path));
    }
    /** The file's main node if it has been read, without reading it. */
    public BaseMainNode findMainNodeNoRestore(IFile file) {
        return findMainNode(file, false);
    }
    public BaseMainNode findMainNode(IFile file, Object context, IProgressMonitor monitor, int options) {
        return findMainNode(file, (options & FIND_NO_RESTORE) == 0);
    }
    public IProject findProject(String name) {
        return getWorkspaceRoot().getProject(name);
    }
    public BaseCounters getCounters() {
        return _counters;
    }
    public AppEditor getEditor() {
        return _editor;
    }
    /** The open repository: the workspace's folder. */
    public Object getReposOpen() {
        return getWorkspaceRoot().getLocation();
    }
    /** The URL of a file in the program's bundle, or null. */
    public URL getResource(String path) {
        return FileLocator.find(Platform.getBundle(BasePlugin.ID), new Path(path), null);
    }
    public IProject[] getWritableProjects() {
        List<IProject> projects = new ArrayList<>();
        for (IProject project : getWorkspaceRoot().getProjects()) {
            if (isProjectWritable(project)) {
                projects.add(project);
            }
        }
        return projects.toArray(new IProject[0]);
    }
    /**
     * Nothing can be deleted from a built-in project: the project of a data bundle, which is named
     * by the bundle.
     */
    public boolean isProjectDeletable(IProject project) {
        return !isAllowedDataBundle(project.getName());
    }
    /** Any open project can hold main node files. */
    public boolean isProjectSupported(IProject project) {
        return project.isAccessible();
    }
    public boolean isProjectWritable(IProject project) {
        return project.isAccessible() && !ResourceHelper.isReadOnly(project);
    }
    /** The project of the node the user works on last. */
    public void setCurrentProject(IProject project) {
        _currentProject = project;
    }
    /**
     * Validates the references of the main node files in the container and below it, and shows
     * the problems found.
     */
    public void validateContainer(IContainer container, IProgressMonitor monitor) {
        DependencyManager depManager = _editor.getDependencyManager();
        List<String> problems = new ArrayList<>();
        List<IFile> files;
        try {
            files = depManager.findMainNodeFiles(container);
            for (IFile file : files) {
                if (monitor.isCanceled()) {
                    return;
                }
                monitor.subTask(file.getFullPath().toString());
                problems.addAll(depManager.validate(file));
            }
        } catch (CoreException e) {
            _editor.showError(Messages.AppRuntimeImpl_ValidationFailed, e);
            return;
        }
        if (problems.isEmpty()) {
            _editor.showInfo(Messages.AppRuntimeImpl_Validation,
                    NLS.bind(Messages.AppRuntimeImpl_ValidationOk, files.size()));
        } else {
            _editor.showWarning(NLS.bind(Messages.AppRuntimeImpl_ValidationProblems,
                    String.join("\n", problems)));
        }
    }
    /**
     * Adds the data bundle's project to the workspace with a copy of the bundle's main node files;
     * files already there are kept unless replace.
     */
    public void addDataPlugin(String bundleName, Object data, boolean replace) throws CoreException, IOException {
        Bundle bundle = Platform.getBundle(bundleName);
        IProject project = getWorkspaceRoot().getProject(getProjectNameFromBundle(bundle));
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        for (Iterator<BaseTypeNode> it = _nodeTypeManager.getAllTypes(); it.hasNext();) {
            BaseTypeNode type = it.next();
            Enumeration<URL> entries = type.isMainNode()
                    ? bundle.findEntries(type.getRepositoryType(), "*." + BaseTypeNode.FILE_EXTENSION, true)
                    : null;
            while (entries != null && entries.hasMoreElements()) {
                URL url = entries.nextElement();
                IFile file = project.getFile(new Path(url.getPath()).makeRelative());
                if (file.exists() && !replace) {
                    continue;
                }
                createFolders(file.getParent());
                try (InputStream in = url.openStream()) {
                    if (file.exists()) {
                        file.setContents(in, true, false, null);
                    } else {
                        file.create(in, true, null);
                    }
                }
            }
        }
    }
    public BaseMainNode findMainNode(IFile file) {
        return findMainNode(file, true);
    }
    public NodeTypeManager getNodeTypeManager() {
        return _nodeTypeManager;
    }
    public String getProjectNameFromBundle(Bundle bundle) {
        return bundle.getSymbolicName();
    }
    public ProjectProperties getProjectProperties() {
        return _projectProperties;
    }
    /**
     * The main node type of a file: an .xml file under the project's top-level folder that is
     * the type's repository type (/proj/maps/a.xml is a Map). Null for anything else.
     */
    public BaseTypeNode getResourceType(IResource resource) {
        if (!(resource instanceof IFile) || !BaseTypeNode.FILE_EXTENSION.equals(resource.getFileExtension())) {
            return null;
        }
        IPath path = resource.getProjectRelativePath();
        return path.segmentCount() < 2 ? null : _nodeTypeManager.getNodeTypeForRepType(path.segment(0));
    }
    public IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
    public BaseMainNode findMainNode(IFile file, ImportExportContext context, int options) {
        return findMainNode(file, (options & FIND_NO_RESTORE) == 0);
    }
    /** Drops the main node that was read, e.g. when its file is gone. */
    public synchronized void forgetMainNode(BaseMainNode mainNode) {
        if (_mainNodes.get(mainNode.getResource()) == mainNode) {
            _mainNodes.remove(mainNode.getResource());
        }
    }
    /** The product's capabilities: the product that plugin.xml declares. */
    public Cap getCapabilities() {
        if (_cap == null) {
            _cap = new Cap(BasePlugin.ID + ".product");
        }
        return _cap;
    }

    public boolean hasCapability(int category, int function) {
        return getCapabilities().hasCapability(category, function);
    }
    /**
     * A data bundle brings a project of main node files: it has a top-level folder named by a main
     * node type's repository type (e.g. maps/). The program's own bundle is none.
     */
    public boolean isAllowedDataBundle(String bundleName) {
        Bundle bundle = Platform.getBundle(bundleName);
        if (bundle == null || BasePlugin.ID.equals(bundleName)) {
            return false;
        }
        for (Iterator<BaseTypeNode> it = _nodeTypeManager.getAllTypes(); it.hasNext();) {
            BaseTypeNode type = it.next();
            if (type.isMainNode() && bundle.getEntry(type.getRepositoryType() + "/") != null) {
                return true;
            }
        }
        return false;
    }
    protected static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /** Why the last findMainNode found nothing (null when it found the node). */
    public String printLastFindMainNodeReason() {
        return _lastFindMainNodeReason;
    }

    /**
     * The file's main node: the one read before while the file is unchanged (or it has changes of
     * its own), else, with restore, read now. A file that cannot be read gives null, and the user
     * is told once for each version of the file.
     */
    protected synchronized BaseMainNode findMainNode(IFile file, boolean restore) {
        _lastFindMainNodeReason = null;
        BaseMainNodeImpl mainNode = _mainNodes.get(file);
        if (mainNode != null && (mainNode.isDirty() || mainNode.isCurrent())) {
            return mainNode;
        }
        if (!restore) {
            return null;
        }
        BaseTypeNode type = getResourceType(file);
        if (type == null || !file.exists()) {
            _lastFindMainNodeReason = NLS.bind(type == null ? Messages.AppRuntimeImpl_NoNodeType
                    : Messages.AppRuntimeImpl_NoFile, file.getFullPath());
            return null;
        }
        mainNode = (BaseMainNodeImpl) type.createBaseNode();
        mainNode.setResource(file);
        long stamp = file.getModificationStamp();
        try (InputStream in = file.getContents(true)) {
            mainNode.read(in);
        } catch (Exception e) {
            final String reason = NLS.bind(Messages.AppRuntimeImpl_CannotRead, file.getFullPath(),
                    Util.getExceptionMessage(e, Util.FOR_USER));
            _lastFindMainNodeReason = reason;
            Long reported = _reportedFailures.put(file, stamp);
            if (reported == null || reported != stamp) {
                _editor.displayAsyncExec(() -> _editor.showError(reason));
            }
            return null;
        }
        mainNode._stamp = stamp;
        _mainNodes.put(file, mainNode);
        return mainNode;
    }

    /**
     * A change was made to the main node's tree: it is dirty, and saved at once (or at the end of
     * deferred save mode) unless an editor has it open, where the user saves it. Copies and
     * nodes that belong to no file are left alone.
     */
    protected void mainNodeChanged(BaseMainNode mainNode) {
        if (mainNode.getResource() == null || _editor.isSuppressMarkingDirty()) {
            return;
        }
        synchronized (this) {
            if (_mainNodes.get(mainNode.getResource()) != mainNode) {
                return;
            }
        }
        ((BaseMainNodeImpl) mainNode).setDirty(true);
        if (_editor.findOpenEditor(mainNode) != null) {
            return;
        }
        synchronized (this) {
            if (_deferredSaveDepth > 0) {
                _deferredSaves.add(mainNode);
                return;
            }
        }
        mainNode.uiSave();
    }
}
