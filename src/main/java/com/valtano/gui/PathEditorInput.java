package com.valtano.gui;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PathEditorInput implements IPathEditorInput {
    public PathEditorInput(IPath path, String encoding) { } // TODO-GAP
    public boolean exists() { return false; } // TODO-GAP
    public ImageDescriptor getImageDescriptor() { return null; } // TODO-GAP
    public String getName() { return null; } // TODO-GAP
    public IPersistableElement getPersistable() { return null; } // TODO-GAP
    public String getToolTipText() { return null; } // TODO-GAP
    public <T> T getAdapter(Class<T> c) { return null; } // TODO-GAP
    public String getEncoding() { return null; } // TODO-GAP
    public IPath getPath() { return null; } // TODO-GAP
}
