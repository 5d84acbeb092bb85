package com.valtano.base;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The properties the runtime keeps about the resources of the projects: the workspace's persistent
 * resource properties.
 */
public class ProjectProperties {
    public String getPersistentProperty(IResource resource, QualifiedName name) throws CoreException {
        return resource.getPersistentProperty(name);
    }

    public void setPersistentProperty(IResource resource, QualifiedName name, String value)
            throws CoreException {
        resource.setPersistentProperty(name, value);
    }
}
