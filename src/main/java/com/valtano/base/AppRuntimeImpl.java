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
    public static boolean isValidFileName(IFile p0) { // TODO-GAP
        return false;
    }
    public void calculateAndSavePersistentProps(IProject p0, IProgressMonitor p1, String p2) { // TODO-GAP
       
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
    public boolean isProjectDeletable(IProject p0) { // TODO-GAP
        return false;
    }
    public boolean isProjectSupported(IProject p0) { // TODO-GAP
        return false;
    }
    public boolean isProjectWritable(IProject p0) { // TODO-GAP
        return false;
    }
    public void setCurrentProject(IProject p0) { // TODO-GAP
       
    }
    public void validateContainer(IContainer p0, IProgressMonitor p1) { // TODO-GAP
       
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
    public Cap getCapabilities() { // TODO-GAP
        return null;
    }
    public boolean hasCapability(int p0, int p1) { // TODO-GAP
        return false;
    }
    public boolean isAllowedDataBundle(String p0) { // TODO-GAP
        return false;
    }
    public String printLastFindMainNodeReason() { // TODO-GAP
        return null;
    }
}
