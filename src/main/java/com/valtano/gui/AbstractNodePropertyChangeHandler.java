/*
 * Builds undoable property-value changes on tree nodes and runs them at once. changePropertyValue
 * labels the change, has createPropValueChangeAction build a tree action that records the target
 * node, old and new values and property name, performs it, and appends it to the caller's
 * composite so that the whole group can be handled as one.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionCommon;
import com.valtano.base.TreeActionComposite;

import org.eclipse.osgi.util.NLS;

public abstract class AbstractNodePropertyChangeHandler implements NodePropertyChangeHandler {

    protected TreeActionCommon createPropValueChangeAction(
            String name,
            BaseNode targetNode,
            Object oldVal,
            Object newVal,
            String ptyName) {
        // The value change action is on the same node
        TreeAction vca = targetNode.getRuntime().createTreeAction(
                name, TreeAction.SET_PROPERTY);
        // The target, values and property name are all the action needs to apply the change now
        // and to reverse it from the old value later.
        vca.setTargetNode(targetNode);
        vca.setNewValue(newVal);
        vca.setOldValue(oldVal);
        vca.setPropName(ptyName);

        return vca;
    }

    protected TreeActionCommon changePropertyValue(BaseNode node, Object oldVal, Object newVal,
            String ptyName, TreeActionComposite action) {

        // Do the property value change
        String name = getPtyChangeLabel(ptyName, newVal);
        TreeActionCommon vca = createPropValueChangeAction(
                name, node, oldVal, newVal, ptyName);
        // The change is applied before it is added to the composite, so the composite only ever
        // holds actions that have already been done.
        vca.doAction(false);
        action.add(vca);
        return vca;

    }
    
    /**
     * NLS.bind puts ptyName into {0} and newVal into {1} of the message pattern, so the label
     * names both the property and its new value.
     */
    protected String getPtyChangeLabel (String ptyName, Object newVal) {
        return NLS.bind(Messages.AbstractForm_ChangeTo, ptyName, newVal);
    }
}
