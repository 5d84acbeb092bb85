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

public class DependencyManager {
    public List<IFile> findFilesNeedingValidation(IProject p0) throws CoreException { // TODO-GAP
        return null;
    }
    public List<IFile> findReferencedFiles(IFile p0) throws CoreException { // TODO-GAP
        return null;
    }
    public List<IFile> findReferencingFiles(IFile p0) throws CoreException { // TODO-GAP
        return null;
    }
    public DependencyManager(Object p0, AppEditor p1) { }
    public void dispose() { // TODO-GAP
       
    }
    public Set findTransitivelyReferencingFiles(IFile[] p0) { // TODO-GAP
        return null;
    }
    public String getDeleteMessage(IFile p0) { // TODO-GAP
        return null;
    }
    public String getDeleteReferencingFilesMessage(Set p0) { // TODO-GAP
        return null;
    }
    public static void resetTest() { // TODO-GAP
       
    }
}
