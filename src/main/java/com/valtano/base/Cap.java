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

public abstract class Cap implements IProduct {
    public boolean anyCategoryHasCapability(int p0) { // TODO-GAP
        return false;
    }
    public String getCompanyName() { // TODO-GAP
        return null;
    }
    public String getEdition() { // TODO-GAP
        return null;
    }
    public String getHelpHomePage() { // TODO-GAP
        return null;
    }
    public String getCategoryId() { // TODO-GAP
        return null;
    }
    public String getCategoryName() { // TODO-GAP
        return null;
    }
    public String mangleHelpTopicId(String p0) { // TODO-GAP
        return null;
    }
}
