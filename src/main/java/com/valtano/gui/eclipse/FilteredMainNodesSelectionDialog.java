package com.valtano.gui.eclipse;

import org.eclipse.core.resources.IContainer;
import org.eclipse.swt.widgets.Shell;

public class FilteredMainNodesSelectionDialog {
    public FilteredMainNodesSelectionDialog(Shell s, boolean multi, IContainer c, int typeMask, Object o) { } // TODO-GAP
    public Object[] getResult() { return null; } // TODO-GAP
    public int open() { return 0; } // TODO-GAP
    public void setTitle(String s) { } // TODO-GAP
}
