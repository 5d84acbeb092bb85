/*
 * Gives the GUI one access point to an optional contribution of the com.valtano.gui.tdm extension
 * point. The first getInstance call scans the extension registry, instantiates the class of each
 * tdmExtension element and keeps those implementing ITDMExtension. Every query is then delegated
 * to the first kept extension only, logging a warning when several are present, and falls back to
 * a fixed answer when none was loaded.
 */
package com.valtano.gui.extensions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TDMExtensionManager {

    private static final Logger _log = LoggerFactory
            .getLogger(TDMExtensionManager.class);

    private static TDMExtensionManager singleton = null;

    private List<ITDMExtension> tdmExtensionList;

    public static TDMExtensionManager getInstance() {
        if (singleton == null) {
            // The constructor stores itself into singleton, so the new object need not be assigned
            // here; later calls return that same instance.
            new TDMExtensionManager();
        }
        return singleton;
    }

    private TDMExtensionManager() {
        singleton = this;
        initializeExtension();
    }

    private void initializeExtension() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(
                "com.valtano.gui.tdm");
        // Without this extension point the list stays empty and every query takes its no-extension
        // fallback.
        if (point == null) {
            return;
        }

        IExtension[] extensions = point.getExtensions();
        for (IExtension ext : extensions) {
            IConfigurationElement[] configurableElements = ext
                    .getConfigurationElements();
            for (IConfigurationElement configElement : configurableElements) {
                String configElementName = configElement.getName();
                // Elements with other names under the same extension are ignored.
                if ("tdmExtension".equals(configElementName)) {
                    try {
                        Object instance = configElement
                                .createExecutableExtension("class");
                        // An instance of another type is dropped silently, and a failed
                        // instantiation is only logged, so loading goes on with the remaining
                        // elements.
                        if (instance instanceof ITDMExtension) {
                            getTDMExtensions().add((ITDMExtension)instance);
                        }
                    } catch (CoreException e) {
                        _log.error("Error Loading TDM Extension", e);
                    }
                }
            }
        }
    }

    /**
     * Created lazily so that callers get a list even when initializeExtension returned early.
     */
    private List<ITDMExtension> getTDMExtensions() {
        if (tdmExtensionList == null) {
            tdmExtensionList = new ArrayList<ITDMExtension>();
        }
        return tdmExtensionList;
    }

    public boolean isTDMItem(TreeItem item) {
        // We only consider the first in the list
        if (getTDMExtensions().size() > 1) {
            _log.warn(
                    "More than one TDM Extension registered in Platform is not supported.");
        }
        if (getTDMExtensions().size() > 0) {
            ITDMExtension ext = getTDMExtensions().get(0);
            return ext.isTDMItem(item);
        }
        // Without an extension every tree item counts as a TDM item, whereas isE4Handler answers
        // false in the same case.
        return true;
    }

    public boolean isE4Handler(IHandler handler) {
        // We only consider the first in the list
        if (getTDMExtensions().size() > 1) {
            _log.warn(
                    "More than one TDM Extension registered in Platform is not supported.");
        }
        if (getTDMExtensions().size() > 0) {
            ITDMExtension ext = getTDMExtensions().get(0);
            return ext.isE4Handler(handler);
        }
        return false;
    }

    /**
     * With no extension the call does nothing.
     */
    public void setE4HandlerEnabled(String cmdId, boolean enabled) {
        if (getTDMExtensions().size() > 1) {
            _log.warn(
                    "More than one TDM Extension registered in Platform is not supported.");
        }
        if (getTDMExtensions().size() > 0) {
            ITDMExtension ext = getTDMExtensions().get(0);
            ext.setE4HandlerEnabled(cmdId, enabled);
        }
    }

    /**
     * Yields null, distinct from both Boolean values, when no extension is loaded.
     */
    public Boolean getE4HandlerEnabled(String cmdId) {
        if (getTDMExtensions().size() > 1) {
            _log.warn(
                    "More than one TDM Extension registered in Platform is not supported.");
        }
        if (getTDMExtensions().size() > 0) {
            ITDMExtension ext = getTDMExtensions().get(0);
            return ext.getE4HandlerEnabled(cmdId);
        }
        return null;
    }

    /**
     * Null when no extension is loaded.
     */
    public IProject getCurrentProject() {
        if (getTDMExtensions().size() > 1) {
            _log.warn(
                    "More than one TDM Extension registered in Platform is not supported.");
        }
        if (getTDMExtensions().size() > 0) {
            ITDMExtension ext = getTDMExtensions().get(0);
            return ext.getCurrentProject();
        }
        return null;
    }

    /**
     * False when no extension is loaded, so every resource is treated as outside the recycle bin.
     */
    public boolean isInRecycleBin(IResource res) {
        if (getTDMExtensions().size() > 1) {
            _log.warn(
                    "More than one TDM Extension registered in Platform is not supported.");
        }
        if (getTDMExtensions().size() > 0) {
            ITDMExtension ext = getTDMExtensions().get(0);
            return ext.isInRecycleBin(res);
        }
        return false;
    }
}
