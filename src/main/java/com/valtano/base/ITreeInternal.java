package com.valtano.base;

/**
 * A tree that listens to the nodes it shows: the model tells it about added, removed and changed
 * nodes.
 */
public interface ITreeInternal extends IBaseTree {
    BaseTypeNode getTreePopupType();

    void addListenerTo(BaseNode node);

    String getNodeFilter(Object node);

    void removeListenerFrom(BaseNode node);

    void expandNode(BaseNode node);

    void expandNodeAndChildren(BaseNode node);

    /** The node was added to its parent at the index. */
    void add(BaseNode node, int index);

    /** The node was removed from (or deleted under) the parent. */
    void remove(BaseNode parent, BaseNode node);

    /** The node's own properties changed. */
    void change(BaseNode node);

    /** Lets the user type the name of a new node in the tree. */
    void startNodeNameEditing(BaseNode node);

    /** The tree's own control, or null when the tree only adapts another view (the navigator). */
    Object getControl();
}
