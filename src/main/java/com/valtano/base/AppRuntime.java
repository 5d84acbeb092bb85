package com.valtano.base;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Bundle;

/**
 * The model as the GUI sees it: node types, main nodes found from their files, projects, changes.
 */
public interface AppRuntime {
    AppEditor getEditor();

    NodeTypeManager getNodeTypeManager();

    /** The main node type of a file, or null when it is no main node file. */
    BaseTypeNode getResourceType(IResource resource);

    /** The file's main node, read if needed; null if it is none or cannot be read. */
    BaseMainNode findMainNode(IFile file);

    BaseMainNode findMainNode(IFile file, Object context, IProgressMonitor monitor, int options);

    BaseMainNode findMainNode(IFile file, ImportExportContext context, int options);

    BaseMainNode findMainNodeNoRestore(IFile file);

    BaseMainNode findMainNodeFullPath(IPath path);

    void forgetMainNode(BaseMainNode mainNode);

    String printLastFindMainNodeReason();

    TreeAction createTreeAction(String label, int type);

    void startDeferredSaveMode(int options);

    void endDeferredSaveMode(IProgressMonitor monitor);

    BaseCounters getCounters();

    Cap getCapabilities();

    boolean hasCapability(int category, int function);

    IWorkspaceRoot getWorkspaceRoot();

    Object getReposOpen();

    URL getResource(String path);

    ProjectProperties getProjectProperties();

    IProject findProject(String name);

    IProject[] getWritableProjects();

    boolean isProjectSupported(IProject project);

    boolean isProjectWritable(IProject project);

    boolean isProjectDeletable(IProject project);

    void setCurrentProject(IProject project);

    void validateContainer(IContainer container, IProgressMonitor monitor);

    void calculateAndSavePersistentProps(IProject project, IProgressMonitor monitor, String taskName);

    boolean isAllowedDataBundle(String bundleName);

    String getProjectNameFromBundle(Bundle bundle);

    void addDataPlugin(String bundleName, Object data, boolean replace) throws CoreException, IOException;
}
