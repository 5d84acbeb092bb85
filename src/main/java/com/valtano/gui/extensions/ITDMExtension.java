package com.valtano.gui.extensions;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Contract that a contribution to the com.valtano.gui.tdm extension point must implement;
 * TDMExtensionManager delegates to it.
 */
public interface ITDMExtension {
    boolean isTDMItem(TreeItem treeItem);

    boolean isE4Handler(IHandler handler);

    void setE4HandlerEnabled(String cmdId, boolean enabled);

    /**
     * Returns a Boolean object so that null can be returned when the state is not known.
     */
    Boolean getE4HandlerEnabled(String cmdId);

    IProject getCurrentProject();

    boolean isInRecycleBin(IResource res);
}
