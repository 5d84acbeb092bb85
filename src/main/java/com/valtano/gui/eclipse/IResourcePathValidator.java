package com.valtano.gui.eclipse;

import org.eclipse.core.runtime.IPath;

/**
 * See {@link ResourceAndContainerGroup#setResourcePathValidator(com.valtano.gui.eclipse.IResourcePathValidator)}
 * 
 * 
 */
public interface IResourcePathValidator {

    /**
     * Validates the given resource path.
     * 
     * @return An error message in case of the given resource path is invalid, {@code null} otherwise
     */
    public String validateResourcePath(IPath resourcePath);
}
