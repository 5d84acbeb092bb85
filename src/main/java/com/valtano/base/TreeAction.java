package com.valtano.base;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

/**
 * One change to one node: a child inserted, the node deleted or undeleted, or one of its
 * properties set (by its bean setter, e.g. setDescription for "description").
 */
public class TreeAction extends TreeActionCommon {
    /** The node goes under the target node at the index */
    public static final int INSERT = 1;
    /** The target node is marked deleted */
    public static final int DELETE = 2;
    /** The target node's deletion is taken back */
    public static final int UNDELETE = 3;
    /** The target node's property is set to the new value */
    public static final int SET_PROPERTY = 7;

    protected final int _type;
    protected BaseNode _targetNode;
    protected BaseNode _node;
    protected int _index;
    protected String _propName;
    protected Object _oldValue;
    protected Object _newValue;

    // The first perform goes through the node's checks; undo and redo only restore values
    protected boolean _performed;

    public TreeAction(String label, int type, AppEditor editor) {
        super(label, editor);
        _type = type;
    }

    public void setTargetNode(BaseNode node) {
        _targetNode = node;
    }

    /** For INSERT: the node to insert and its index among the target's children (-1: last). */
    public void setNode(BaseNode node, int index) {
        _node = node;
        _index = index;
    }

    public void setPropName(String propName) {
        _propName = propName;
    }

    public String getPropName() {
        return _propName;
    }

    public void setOldValue(Object value) {
        _oldValue = value;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public void setNewValue(Object value) {
        _newValue = value;
    }

    public Object getNewValue() {
        return _newValue;
    }

    @Override
    protected void perform() {
        BaseNodeImpl target = (BaseNodeImpl) _targetNode;
        switch (_type) {
            case INSERT:
                target.addChild(_node, _index);
                break;
            case DELETE:
                target.setDeleted(true);
                break;
            case UNDELETE:
                target.setDeleted(false);
                break;
            case SET_PROPERTY:
                setProperty(_newValue, !_performed);
                break;
            default:
                throw new IllegalStateException("Unknown tree action type: " + _type);
        }
        _performed = true;
    }

    @Override
    protected void reverse() {
        BaseNodeImpl target = (BaseNodeImpl) _targetNode;
        switch (_type) {
            case INSERT:
                target.removeChild(_node);
                break;
            case DELETE:
                target.setDeleted(false);
                break;
            case UNDELETE:
                target.setDeleted(true);
                break;
            default:
                setProperty(_oldValue, false);
        }
    }

    /** Sets the property through its setter; without check a name is restored as it was. */
    protected void setProperty(Object value, boolean check) {
        BaseNodeImpl target = (BaseNodeImpl) _targetNode;
        if (!check && "name".equals(_propName)) {
            target.restoreName((String) value);
            return;
        }
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors()) {
                if (pd.getName().equals(_propName) && pd.getWriteMethod() != null) {
                    pd.getWriteMethod().invoke(target, value);
                    return;
                }
            }
        } catch (InvocationTargetException e) {
            // The setter refused the value (e.g. an empty name): its message is for the user
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalArgumentException(cause.getMessage(), cause);
        } catch (IntrospectionException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No property " + _propName + " on " + target);
    }

    @Override
    protected void addMainNodes(Set<BaseMainNode> mainNodes) {
        BaseMainNode mainNode = _targetNode.getMainNode();
        if (mainNode != null) {
            mainNodes.add(mainNode);
        }
    }
}
