package com.valtano.base;

/**
 * A workbench part that shows nodes in a tree: the actions work on its selection.
 */
public interface SelectedNodeAndTree {
    BaseNode getSelectedNode();

    IBaseTree getSelectedTree();
}
