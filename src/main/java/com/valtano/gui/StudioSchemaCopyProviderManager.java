package com.valtano.gui;

import com.valtano.base.BaseNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class handles management of plug-ins that provide access to schema objects.
 * 
 * It is a singleton that collects the schema objects of all registered
 * StudioSchemaCopyProvider extensions.
 * 
 */
public class StudioSchemaCopyProviderManager {

	// The singleton instance
	private static StudioSchemaCopyProviderManager _singleton;

	private List<StudioSchemaCopyProvider> _studioSchemaCopyProviders = new ArrayList<StudioSchemaCopyProvider>();

	/**
	 * Return the singleton, creating it on first use.
	 * 
	 * @return the singleton instance
	 */
	static private StudioSchemaCopyProviderManager getInstance() {
		// Not synchronized, so two threads reaching this check together could each build a
		// manager; the later constructor call overwrites _singleton.
		if (_singleton == null) {
            // This assigns the singleton to the object being created.
			new StudioSchemaCopyProviderManager();
		}
		// Still set if the constructor returns early; one that throws clears it, so the next call
		// loads the providers again.
		return _singleton;
	}

	/**
	 * Get all the schema objects known by the plugins.
	 * 
	 * @return the combined list of schema objects
	 * @throws Exception
	 */
	static public List<BaseNode> getSchemaObjects() throws Exception {
		return getInstance().getAllSchemaInternal();
	}

	/**
	 * Private so that only getInstance() creates it; loads the registered providers.
	 */
	private StudioSchemaCopyProviderManager() {
	    // Set the singleton as early as possible
        _singleton = this;

	    // Find all the extensions for com.valtano.gui/studioSchemaCopyProviderExtension points
      IExtensionRegistry er = Platform.getExtensionRegistry();
      IExtensionPoint ep = er
              .getExtensionPoint("com.valtano.gui.studioSchemaCopyProviderExtension");

      // With no extension point registered, the manager has no providers and getSchemaObjects
      // returns an empty list.
      if (ep == null) {
          return;
      }
      
      try {
          for (IExtension ex : ep.getExtensions()) {
              for (IConfigurationElement ce : ex.getConfigurationElements()) {
                  String ext = ce.getName();
                  if ("studioSchemaCopyProviderExtension".equals(ext)) {
                      // Invoke the extension to create an instance of the Studio extension object.
                      Object instance = ce
                              .createExecutableExtension("class");
                      // Classes that do not implement the interface are dropped silently rather
                      // than reported.
                      if (instance instanceof StudioSchemaCopyProvider) {
                          _studioSchemaCopyProviders.add((StudioSchemaCopyProvider)instance);
                      }
                  }
              }
          }
      }
      catch (CoreException e) {
          // One provider that fails to instantiate aborts loading of all the rest, and the
          // exception reaches the caller of getSchemaObjects.
          _singleton = null;
          throw new RuntimeException(e);
      }
	}

	/**
	 * Get all the schema objects provided by all of the Studio plugins
	 * and consolidate into one list
	 * 
	 * @return the combined list of schema objects
	 * @throws Exception
	 */
    private List<BaseNode> getAllSchemaInternal() throws Exception {
		// A fresh list on every call, so callers may change it without affecting the providers.
		List<BaseNode> result = new ArrayList<BaseNode>();
		for (StudioSchemaCopyProvider c : _studioSchemaCopyProviders) {
		    List<BaseNode> schemaObjects = c.getSchemaObjects();
			// Providers may return null for none; null elements inside a list are kept as they
			// are.
			if (schemaObjects != null) {
				result.addAll(schemaObjects);
			}
		}
		return result;
    }
}
