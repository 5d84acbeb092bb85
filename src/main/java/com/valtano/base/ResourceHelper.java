package com.valtano.base;

import java.net.MalformedURLException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.IAdaptable;

import com.valtano.util.Util;

/**
 * Helpers for workspace resources.
 */
public class ResourceHelper {
    /** The resource behind a selected element: a resource, a node's file, or an adaptable's resource. */
    public static IResource getResourceFromSelection(Object element) {
        if (element instanceof IResource) {
            return (IResource) element;
        }
        if (element instanceof BaseNode) {
            return ((BaseNode) element).getResource();
        }
        if (element instanceof IAdaptable) {
            return ((IAdaptable) element).getAdapter(IResource.class);
        }
        return null;
    }

    public static boolean isReadOnly(IResource resource) {
        ResourceAttributes attributes = resource.getResourceAttributes();
        return attributes != null && attributes.isReadOnly();
    }

    /** The file URL of the resource's location, e.g. file:/home/u/ws/proj/maps/a.xml. */
    public static String resourceToUrl(IResource resource) {
        try {
            return resource.getLocationURI().toURL().toString();
        } catch (MalformedURLException e) {
            Util.impossible(e);
            return null;
        }
    }
}
