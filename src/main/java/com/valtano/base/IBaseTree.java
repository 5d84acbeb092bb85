package com.valtano.base;

/**
 * A tree that shows nodes, as the model sees it.
 */
public interface IBaseTree {
    /** The node that takes a paste when nothing is selected, or null. */
    BaseNode getTreePasteNode();

    void onPasteMaybeExpandNodeAndChildren(BaseNode node);
}
