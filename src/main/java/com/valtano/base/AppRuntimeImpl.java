package com.valtano.base;

import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.List;
import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.commands.operations.IUndoContext;
import javax.swing.tree.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;
import com.valtano.util.*;
import com.valtano.license.*;
import com.valtano.utillog.Log;

public class AppRuntimeImpl implements AppRuntime {
    protected final AppEditor _editor;
    protected Cap _cap;

    public AppRuntimeImpl(AppEditor editor) {
        _editor = editor;
    }

    public static boolean isValidFileName(IFile p0) { // TODO-GAP
        return false;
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
            getEditor().showError(Messages.AppRuntimeImpl_BuildingPropsFailed, e);
        }
    }
    public TreeAction createTreeAction(String p0, int p1) { // TODO-GAP
        return null;
    }
    public void startDeferredSaveMode(int p0) { // TODO-GAP
       
    }
    public void endDeferredSaveMode(IProgressMonitor p0) { // TODO-GAP
       
    }
    public BaseMainNode findMainNodeFullPath(IPath p0) { // TODO-GAP
        return null;
    }
    public BaseMainNode findMainNodeNoRestore(IFile p0) { // TODO-GAP
        return null;
    }
    public BaseMainNode findMainNode(IFile p0, Object p1, IProgressMonitor p2, int p3) { // TODO-GAP
        return null;
    }
    public IProject findProject(String p0) { // TODO-GAP
        return null;
    }
    public BaseCounters getCounters() { // TODO-GAP
        return null;
    }
    public AppEditor getEditor() { // TODO-GAP
        return null;
    }
    public Object getReposOpen() { // TODO-GAP
        return null;
    }
    public URL getResource(String p0) { // TODO-GAP
        return null;
    }
    public IProject[] getWritableProjects() { // TODO-GAP
        return null;
    }
    /**
     * Resources can be deleted only from projects that can be written, not from the built-in
     * projects of data bundles.
     */
    public boolean isProjectDeletable(IProject project) {
        return isProjectWritable(project);
    }
    public boolean isProjectSupported(IProject p0) { // TODO-GAP
        return false;
    }
    public boolean isProjectWritable(IProject p0) { // TODO-GAP
        return false;
    }
    public void setCurrentProject(IProject p0) { // TODO-GAP
       
    }
    /**
     * Validates the references of the main node files in the container and below it, and shows
     * the problems found.
     */
    public void validateContainer(IContainer container, IProgressMonitor monitor) {
        DependencyManager depManager = getEditor().getDependencyManager();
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
            getEditor().showError(Messages.AppRuntimeImpl_ValidationFailed, e);
            return;
        }
        if (problems.isEmpty()) {
            getEditor().showInfo(Messages.AppRuntimeImpl_Validation,
                    NLS.bind(Messages.AppRuntimeImpl_ValidationOk, files.size()));
        } else {
            getEditor().showWarning(NLS.bind(Messages.AppRuntimeImpl_ValidationProblems,
                    String.join("\n", problems)));
        }
    }
    public void addDataPlugin(String p0, Object p1, boolean p2) throws CoreException, IOException { // TODO-GAP
       
    }
    public BaseMainNode findMainNode(IFile p0) { // TODO-GAP
        return null;
    }
    public NodeTypeManager getNodeTypeManager() { // TODO-GAP
        return null;
    }
    public String getProjectNameFromBundle(Bundle p0) { // TODO-GAP
        return null;
    }
    public ProjectProperties getProjectProperties() { // TODO-GAP
        return null;
    }
    public BaseTypeNode getResourceType(IResource p0) { // TODO-GAP
        return null;
    }
    public IWorkspaceRoot getWorkspaceRoot() { // TODO-GAP
        return null;
    }
    public BaseMainNode findMainNode(IFile p0, ImportExportContext p1, int p2) { // TODO-GAP
        return null;
    }
    public void forgetMainNode(BaseMainNode p0) { // TODO-GAP
       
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
    public boolean isAllowedDataBundle(String p0) { // TODO-GAP
        return false;
    }
    public String printLastFindMainNodeReason() { // TODO-GAP
        return null;
    }
}
