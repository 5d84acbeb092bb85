package com.valtano.gui;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

// The editor for selecting a resource
public class ResourceEditor extends SelectionEditor implements ResourceSelectDialog.SetValue
{
    protected IResource _selected;
    protected IContainer _rootNode;
    protected int _typeMask;
    private boolean _allowWrites;

    protected BaseTypeNode _filterType;
    protected AppRuntime _runtime;
    protected ViewerFilter _viewerFilter;

    public ResourceEditor(Composite parent, String title)
    {
        this(parent, title, null);
    }

    public ResourceEditor(Composite parent, String title, Form form)
    {
        super(parent, title, form);
    }

    // Allow subclasses to override
    @Override
    protected void putUpEditor(Event event)
    {
        // With no root there is nothing to browse, so no dialog opens.
        _rootNode = selectRootNode();
        if (_rootNode == null)
        {
            return;
        }

        // The clear flag goes on a local copy, so _nodeSelectOptions itself is not changed.
        int options = _nodeSelectOptions;
        if (isAllowClear())
        {
            options |= NodeSelectDialog.ALLOW_CLEAR;
        }

        ResourceSelectDialog.showDialog(_panel.getShell(), _title, _rootNode,
                _selected, options, _filterReposType, this, isOnlyOne(),
                isAllowWrites(), _filterDirOnly, _viewerFilter);
    }

    public void setResourceTypeMask(int typeMask)
    {
        _typeMask = typeMask;
    }

    public void setRootNode(IContainer node)
    {
        _rootNode = node;
    }

    protected IContainer selectRootNode()
    {
        return _rootNode;
    }

    @Override
    public void setValueSubclass(Object value)
    {
        // Once the text field is disposed, neither _selected nor the text is updated.
        if (_textField.isDisposed())
            return;

        // A node is unwrapped to its underlying resource, so _selected holds a resource, or null,
        // in both branches.
        if (value instanceof BaseNode)
        {
            _selected = ((BaseNode) value).getResource();
        }
        else
        {
            _selected = (IResource) value;
        }

        if (value != null)
        {
            String path;
            // _showPath chooses between the workspace-absolute portable path and the bare name.
            // Either is passed through removeExtensionStatic before display.
            if (_showPath)
            {
                path = _selected.getFullPath().toPortableString();
            }
            else
            {
                path = _selected.getName();
            }
            _textField.setText(BaseTypeNode.removeExtensionStatic(path));
        }
        else
        {
            // A null value empties the field and leaves _selected null.
            _textField.setText("");
        }
    }

    public Object getValue()
    {
        return _selected;
    }

    public void setAllowWrites(boolean allowWrites)
    {
        _allowWrites = allowWrites;
    }

    public boolean isAllowWrites()
    {
        return _allowWrites;
    }

    public ViewerFilter getViewerFilter()
    {
        return _viewerFilter;
    }

    public void setViewerFilter(ViewerFilter viewerFilter)
    {
        this._viewerFilter = viewerFilter;
    }

}
