package com.valtano.base;

/**
 * Told when a node is selected in a tree; userSelect is true when the user did it.
 */
public interface NodeSelectListener {
    void selectionChanged(IBaseTree tree, BaseNode node, boolean userSelect);
}
