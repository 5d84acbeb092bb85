package com.valtano.gui;

import com.valtano.base.BaseNode;

import java.util.List;

/**
 * An interface to be implemented by Studio extension plugins that have an
 * additional list of schema objects known to them.
 * 
 * Plug-ins can provide their schema objects by:
 *   <br>. Defining a com.valtano.gui.studioSchemaCopyProviderExtension extension
 *   <br>. Implementing the getSchemaObjects() method of the com.valtano.gui.StudioSchemaCopyProvider
 * 
 */
public interface StudioSchemaCopyProvider
{
    
    /**
     * Return a list of schema objects known by this provider.
     * 
     * @return the schema objects, or null if there are none
     */
    List<BaseNode> getSchemaObjects();
}
