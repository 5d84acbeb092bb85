package com.valtano.util;

import java.io.*;
import com.valtano.base.*;
import java.net.URL;
import java.util.*;
import java.util.List;
import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

public class Util {
    public static String getExceptionMessage(Throwable p0, int p1) { // TODO-GAP
        return null;
    }
    public static String getStringFromInputStream(InputStream p0, String p1) throws IOException { // TODO-GAP
        return null;
    }
    public static void impossible(String p0) { // TODO-GAP
       
    }
    public static boolean equalsWithNull(Object p0, Object p1) { // TODO-GAP
        return false;
    }
    public static String getExceptionString(Throwable p0) { // TODO-GAP
        return null;
    }
    public static String id(Object p0) { // TODO-GAP
        return null;
    }
    public static void impossible() { // TODO-GAP
       
    }
    public static void impossible(Throwable p0) { // TODO-GAP
       
    }
    public static void impossible(String p0, Throwable p1) { // TODO-GAP
       
    }
    public static void recordImpossibleException(Throwable p0) { // TODO-GAP
       
    }
    public static final int FOR_USER = 0;
}
