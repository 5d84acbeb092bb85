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

public class Messages extends NLS {
    public static String BaseNodeImpl_NameEmpty;
    public static String DependencyManager_BadReference;
    public static String DependencyManager_CannotRead;
    public static String DependencyManager_DeleteReferenced;
    public static String AppRuntimeImpl_Validation;
    public static String AppRuntimeImpl_ValidationFailed;
    public static String AppRuntimeImpl_ValidationOk;
    public static String AppRuntimeImpl_ValidationProblems;
    public static String AppRuntimeImpl_BuildingPropsFailed;
}
