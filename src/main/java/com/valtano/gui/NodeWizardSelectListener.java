package com.valtano.gui;

import com.valtano.base.NodeSelectListener;

/**
 * Listener which indicates when there is a selection on the node wizard tree.
 * This is called by the wizard logic when the selection in the tree changes
 * 
 */
public interface NodeWizardSelectListener extends NodeSelectListener
{
    /**
     * Indicates that the selection state (meaning that there is something
     * selected or not) has changed.
     */
    public void selectionStateChanged(boolean isSelection);

    /**
     * Indicates that the selection has been entered (usually a double-click)
     */
    public void selectionEntered();
}
