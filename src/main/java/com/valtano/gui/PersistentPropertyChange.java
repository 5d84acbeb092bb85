/*
 * Captures a workspace resource's persistent properties when it is constructed so they can be put
 * back later. perform leaves the resource unchanged and returns a PersistentPropertyUndoChange,
 * which reads the saved path and property map from this object.
 */
package com.valtano.gui;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;

public class PersistentPropertyChange extends ResourceChange
{
    IPath _path;

    Map   _properties;

    public PersistentPropertyChange(IPath path) throws CoreException
    {
        _path = path;

        // The snapshot is taken now, so the path must still resolve to an existing resource when
        // this is constructed.
        _properties = getModifiedResource().getPersistentProperties();
    }

    protected IResource getModifiedResource()
    {
        return ResourcesPlugin.getWorkspace().getRoot().findMember(_path);
    }

    @Override
    public String getName()
    {
        return _path.toString();
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException
    {
        return new PersistentPropertyUndoChange(this);
    }

}
