package com.valtano.gui;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for a file of the file system, named by its path and read in its encoding (the
 * document provider's default when null). Two inputs are equal when their paths are.
 */
public class PathEditorInput implements IPathEditorInput {
    private final IPath _path;

    private final String _encoding;

    public PathEditorInput(IPath path, String encoding) {
        _path = path;
        _encoding = encoding;
    }

    @Override
    public IPath getPath() {
        return _path;
    }

    public String getEncoding() {
        return _encoding;
    }

    @Override
    public boolean exists() {
        return _path.toFile().exists();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(getName());
    }

    @Override
    public String getName() {
        return _path.lastSegment();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return _path.toOSString();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    @Override
    public int hashCode() {
        return _path.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PathEditorInput && _path.equals(((PathEditorInput) obj)._path);
    }
}
