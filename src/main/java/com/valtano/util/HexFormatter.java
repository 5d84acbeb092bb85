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

public class HexFormatter {
    public static HexFormatter fromInputStream(InputStream p0, boolean p1, String p2) throws IOException { // TODO-GAP
        return null;
    }
    public String _formattedString;
}
