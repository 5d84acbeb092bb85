package com.valtano.gui.eclipse;

import java.util.List;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class MainNodesSelectionDialog {
    public MainNodesSelectionDialog(Shell s, boolean multi, List<IFile> files) { } // TODO-GAP
    public Object[] getResult() { return null; } // TODO-GAP
    public int open() { return 0; } // TODO-GAP
    public void setMessage(String s) { } // TODO-GAP
    public void setTitle(String s) { } // TODO-GAP
}
