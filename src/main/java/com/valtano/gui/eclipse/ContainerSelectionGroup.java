package com.valtano.gui.eclipse;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class ContainerSelectionGroup extends Composite {
    public ContainerSelectionGroup(Composite p, Listener l, boolean b, String s, boolean b2, int h, int w) { super(p, SWT.NONE); } // TODO-GAP
    public IPath getContainerFullPath() { return null; } // TODO-GAP
    public TreeViewer getTreeViewer() { return null; } // TODO-GAP
    public void setContainerName(String s) { } // TODO-GAP
    public void setInitialContainer(IContainer c) { } // TODO-GAP
    public void setSelectedContainer(IResource r) { } // TODO-GAP
}
