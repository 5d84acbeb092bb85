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

public abstract class AbstractBugReport {
    public void calcFields() { // TODO-GAP
       
    }
    public String getInfoToShow() { // TODO-GAP
        return null;
    }
    public void resetCalculatedFields() { // TODO-GAP
       
    }
    public void setCustomerEmail(String p0) { // TODO-GAP
       
    }
    public void setDescription(String p0) { // TODO-GAP
       
    }
    public void setForceNewBug(boolean p0) { // TODO-GAP
       
    }
    public void setMessage(String p0) { // TODO-GAP
       
    }
    public void setWhatHappened(String p0) { // TODO-GAP
       
    }
    public String submit() { // TODO-GAP
        return null;
    }
}
