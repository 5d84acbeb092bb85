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

public class BaseTypeNode {
    public void cancelCreateNode(BaseNode p0) { // TODO-GAP
       
    }
    public BaseNode createBaseNode() { // TODO-GAP
        return null;
    }
    public void finishCreateNode(BaseNode p0) { // TODO-GAP
       
    }
    public boolean isInvisible() { // TODO-GAP
        return false;
    }
    public boolean isMainNode() { // TODO-GAP
        return false;
    }
    public boolean isTypeNameInProperties() { // TODO-GAP
        return false;
    }
    public boolean needsSort(BaseNode p0) { // TODO-GAP
        return false;
    }
    public void close() { // TODO-GAP
       
    }
    public void createChildNode(IBaseTree p0, BaseNode p1, Object p2, int p3) { // TODO-GAP
       
    }
    public List<BaseTypeNode> getCreateSubordinateTypes() { // TODO-GAP
        return null;
    }
    public AppEditor getEditor() { // TODO-GAP
        return null;
    }
    public BaseForm getForm() { // TODO-GAP
        return null;
    }
    public BaseGuiHandler getGuiHandler() { // TODO-GAP
        return null;
    }
    public Class getGuiHandlerClass() { // TODO-GAP
        return null;
    }
    public int getIconNumber() { // TODO-GAP
        return 0;
    }
    public String getName() { // TODO-GAP
        return null;
    }
    public int getNewIconNumber() { // TODO-GAP
        return 0;
    }
    public String getNewWizardCommandId() { // TODO-GAP
        return null;
    }
    public Class getNewWizardExecutor() { // TODO-GAP
        return null;
    }
    public String getRepositoryType() { // TODO-GAP
        return null;
    }
    public AppRuntime getRuntime() { // TODO-GAP
        return null;
    }
    public String getShortName() { // TODO-GAP
        return null;
    }
    public boolean hasCapability(int p0) { // TODO-GAP
        return false;
    }
    public boolean isAllowCopy() { // TODO-GAP
        return false;
    }
    public boolean isAllowCut() { // TODO-GAP
        return false;
    }
    public boolean isAllowDelete() { // TODO-GAP
        return false;
    }
    public boolean isAllowOpen() { // TODO-GAP
        return false;
    }
    public boolean isAllowPaste() { // TODO-GAP
        return false;
    }
    public boolean isAllowProperties() { // TODO-GAP
        return false;
    }
    public boolean isAllowValidate() { // TODO-GAP
        return false;
    }
    public boolean isAlwaysHasChildren() { // TODO-GAP
        return false;
    }
    public boolean isFolder() { // TODO-GAP
        return false;
    }
    public boolean isLoadNodeOnSelection() { // TODO-GAP
        return false;
    }
    public boolean isOnToolbar() { // TODO-GAP
        return false;
    }
    public boolean isShouldCreateNewWizard() { // TODO-GAP
        return false;
    }
    public void setGuiHandlerClass(Class p0) { // TODO-GAP
       
    }
    public static String getNameSansExtension(IFile p0) { // TODO-GAP
        return null;
    }
    public static String removeExtensionStatic(String p0) { // TODO-GAP
        return null;
    }
}
