package com.valtano.gui;

import com.valtano.util.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Names a file by a path inside a project, together with an encoding and a binary flag, for use as
 * an editor input. getFile and exists both resolve the stored path against the project. Two inputs
 * are equal only when their projects are equal and the inherited path-based equality also holds.
 */
public class RepositoryEditorInput extends PathEditorInput
{
    private IProject _project;
    private boolean _binary;

    public static final boolean BINARY = true;

    public RepositoryEditorInput(IProject project, IPath path, String encoding,
            boolean binary)
    {
        super(path, encoding);
        _project = project;
        _binary = binary;
    }

    public IProject getProjectNode()
    {
        return _project;
    }

    public IFile getFile()
    {
        // Resolves the stored path relative to the project. The returned handle may name a file
        // that is not there yet, which exists checks separately.
        return _project.getFile(getPath());
    }

    public boolean isBinary()
    {
        return _binary;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RepositoryEditorInput))
        {
            return false;
        }
        RepositoryEditorInput other = (RepositoryEditorInput) obj;
        if (!_project.equals(other._project))
        {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public boolean exists()
    {
        return _project.getFile(getPath()).exists();
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        Util.impossible();
        return null;
    }

    @Override
    public IPersistableElement getPersistable()
    {
        return null;
    }

}
