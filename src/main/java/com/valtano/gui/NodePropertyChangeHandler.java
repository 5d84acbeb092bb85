package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.TreeActionCommon;

/**
 * Contains special properties handlers for GUI changes when a node (or an XML
 * element) property is changed.
 * 
 */
public interface NodePropertyChangeHandler
{
    /**
     * The new value must be validated.
     */
    public interface Validator
    {
        /**
         * Returns false to reject the new value.
         */
        public boolean validate(Object newValue);
    }

    /**
     * Called before the other methods, so that they act on this node.
     */
    public void setEditedNode(BaseNode node);

    /** Is there a special handler for the current node? */
    public TreeActionCommon getPropertyChangeAction(String viewDef,
            BaseNode node, Object oldValue, Object newValue, String propName);

    /**
     * Return a validator for this type of node (null if no validation is
     * needed).
     */
    public Validator getValidator();
}
