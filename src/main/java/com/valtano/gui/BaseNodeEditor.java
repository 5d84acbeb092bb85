/*
 * Field editor whose button opens a NodeSelectDialog rooted at a chosen node, then stores the
 * picked BaseNode as its value and shows it in the text field. putUpEditor gathers the root,
 * options, filters, validator and excluded node into the dialog. setValueSubclass keeps _baseNode
 * and the text in step, and getValue returns that node.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;

import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Extends the SelectionEditor class to do display of a BaseNode object.
 */

public class BaseNodeEditor extends SelectionEditor {

    /**
     * Object used to put up the dialog.
     */
    protected BaseNode _baseNode;
    /**
     * Root to use for the node dialog if other than ROOT.
     */
    protected BaseNode _rootNode;
    /**
     * Whether the current node is excluded from the selection.
     */
    protected boolean _excludeCurrentNode;

    /**
     * Optional filter for nodes to display in the selction.
     */
    protected ViewerFilter _filter;

    /**
     * Selection status validator.
     */
    protected ISelectionStatusValidator _validator;

    /**
     * An optional message displayed in the put up dialgo box.
     */
    protected String _message;

    /**
     * Optional ordering for the dialog's tree; when null, the dialog keeps its default order.
     */
    protected ViewerComparator _comparator;

    public BaseNodeEditor(Composite parent, String desc) {
        this(parent, desc, null);
    }

    public BaseNodeEditor(Composite parent, String desc, Form form) {
        super(parent, desc, form);
    }

    /**
     * Called when button is pushed to put up the dialog.
     */
    protected void putUpEditor(Event event) {
        // The root comes from selectRootNode and is stored back, so a root chosen by a subclass is
        // kept for the next call; with no root, nothing happens.
        _rootNode = selectRootNode();
        if (_rootNode == null) {
            return;
        }
        // A root with no children shows a warning and clears the value instead of opening an empty
        // dialog.
        if (_rootNode.getChildCount() == 0) {
            _rootNode.getEditor().showWarning(Messages.BaseNodeEditor_NoEntries);
            setValue(null);
            return;
        }

        int options = _nodeSelectOptions;
        if (isAllowClear()) {
            options |= NodeSelectDialog.ALLOW_CLEAR;
        }

        NodeSelectDialog dialog = new NodeSelectDialog(_rootNode, _title, options);

        if (_comparator != null) {
            dialog.setComparator(_comparator);
        }

        if (_message != null) {
            dialog.setMessage(_message);
        }
        if (_baseNode != null) {
            dialog.setInitialSelection(_baseNode);
        }
        if (_filterReposType != null) {
            dialog.setFilterReposType(_filterReposType, _filterDirOnly);
        }

        if (_filter != null) {
            dialog.addFilter(_filter);
        }

        if (_validator != null) {
            dialog.setValidator(_validator);
        }

        if (_excludeCurrentNode) {
            // The excluded node is the current value of the target object's value model
            BaseNode excludeNode = (BaseNode) getTargetObjectValueModel()
                .getValue();
            dialog.setExcludeNode(excludeNode);
        }

        int result = dialog.open();

        // Only OK changes the value, setting it to the first selected node; cancel keeps the old
        // value.
        if (result == Window.OK) {
            setValue(dialog.getFirstResult());
        }

    }

    /**
     * Subclasses override this to select a root for the Selection dialog.
     */
    protected BaseNode selectRootNode() {
        // By default this returns the root set with setRootNode, or null if none was set.
        return _rootNode;
    }

    public void setRootNode(BaseNode rootNode) {
        _rootNode = rootNode;
    }

    public void setExcludeCurrentNode(boolean excludeNode) {
        _excludeCurrentNode = excludeNode;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setFilter(ViewerFilter viewerFilter) {
        _filter = viewerFilter;
    }

    public void setValidator(ISelectionStatusValidator validator) {
        _validator = validator;
    }

    /**
     * Format the full path, not just the name.
     */
    public void setValueSubclass(Object newValue) {
        // While the text field is disposed, the call returns at once and _baseNode keeps its
        // previous node.
        if (_textField.isDisposed())
            // HACK: For some reason this gets called even when
            // the Text field is disposed
            return;
        _baseNode = (BaseNode) newValue;
        if (newValue != null) {
            String s;
            // Shows the path string or just the name, depending on _showPath; a null value empties
            // the field.
            if (_showPath) {
                s = _baseNode.pathDisplayString();
            }
            else {
                s = _baseNode.getName();
            }
            _textField.setText(s);
        }
        else {
            _textField.setText(""); //$NON-NLS-1$
        }
    }

    public Object getValue() {
        return _baseNode;
    }

    public void setComparator(ViewerComparator comparator) {
        _comparator = comparator;
    }

}
