package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ToolBarManager;

/**
 * Implemented by callers to add the actions and contributions of a toolbar built by
 * ToolbarBuilder.
 */
public interface ToolbarContentProvider {
    /**
     * This method is called whenever a toolbar is built, to fill it with its
     * contents.
     * 
     * @param toolbarManager
     *            the manager to fill
     */
    void fillToolBar(ToolBarManager toolbarManager);
}
