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

public class Environment {
    public static boolean isBatchTestMode() { // TODO-GAP
        return false;
    }
    public static boolean isTalendStudio() { // TODO-GAP
        return false;
    }
    public static void setBatchTestMode(boolean p0) { // TODO-GAP
       
    }
}
