/*
 * Adapts a JFace TreeViewer from the resource navigator to the GuiTree contract that the rest of
 * the GUI uses. Expanding and selecting run synchronously through the editor's display. Each maps
 * a BaseMainNode to its resource through calcNodeInTree, because the navigator's elements are
 * resources rather than main nodes. setContentProvider links a LabelAndContentProviderImpl back to
 * this tree. Most other GuiTree operations go straight to Util.impossible and return null, 0 or
 * false if that call returns.
 */
package com.valtano.gui;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.NodeScrollListener;
import com.valtano.base.NodeSelectListener;
import com.valtano.util.Util;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Contains things that are unique to use of the RES-based navigator.
 *
 */
public class NavigatorTreeAdaptorImpl extends BaseTreeImpl implements
        GuiTree
{
    /**
     * Editor, name and doClipboard go to BaseTreeImpl. The navigator's viewer is handed to the
     * inherited setTreeViewer, and the expand and select methods later act on _treeViewer.
     */
    public NavigatorTreeAdaptorImpl(TreeViewer treeViewer, GuiAppEditor editor,
            String name, int doClipboard)
    {
        super(editor, name, doClipboard);
        setTreeViewer(treeViewer);
    }

    @Override
    public void setContentProvider(ITreeContentProvider cp)
    {
        // The provider is kept in _cp. Only a LabelAndContentProviderImpl gets a back reference to
        // this tree; other provider types are stored without one.
        _cp = cp;
        if (cp instanceof LabelAndContentProviderImpl)
        {
            ((LabelAndContentProviderImpl) cp).setTree(this);
        }
    }

    /** calculate the node in the tree. */
    protected Object calcNodeInTree(BaseNode node)
    {
        // A BaseMainNode is replaced by node.getResource(), since that is the element the
        // navigator shows for it. Any other node, including null, is returned unchanged.
        if (node instanceof BaseMainNode)
        {
            return node.getResource();
        }
        return node;
    }

    @Override
    public void expandNode(final BaseNode node)
    {
        // Runs on the display thread through displaySyncExec and expands the mapped element one
        // level, so only its direct children become visible.
        _editor.displaySyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                _treeViewer.expandToLevel(calcNodeInTree(node), 1);
            }
        });
    }

    @Override
    public void expandNodeAndChildren(final BaseNode node)
    {
        _editor.displaySyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // ALL_LEVELS expands every descendant of the mapped element, not just its
                // children.
                _treeViewer.expandToLevel(calcNodeInTree(node), AbstractTreeViewer.ALL_LEVELS);
            }
        });
    }

    @Override
    public String getNodeFilter(Object node)
    {
        Util.impossible();
        return null;
    }

    @Override
    public BaseTypeNode getTreePopupType()
    {
        // Returns null without calling Util.impossible, so callers get no popup node type for the
        // navigator tree.
        return null;
    }

    @Override
    public GuiAppEditor getEditor()
    {
        Util.impossible();
        return null;
    }

    @Override
    public void selectNode(final BaseNode node, int options)
    {
        _editor.displaySyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // The new selection holds only the one mapped element and replaces whatever the
                // viewer had selected; options is not used.
                _treeViewer.setSelection(new StructuredSelection(
                        calcNodeInTree(node)));
            }
        });
    }

    public void startNodeNameEditing(BaseNode node)
    {
        Util.impossible();
    }

    /**
     * Returns true without checking anything about the navigator's control.
     */
    public boolean isControlOkToUse()
    {
        return true;
    }

    public BaseNode getMainNode()
    {
        Util.impossible();
        return null;
    }

    public void setRootNode(BaseNode mainNode)
    {
        // Unlike the other unsupported calls, the message here names the node that was passed in.
        Util.impossible("Attempt to set the root node of the navigator to: "
                + mainNode);

    }

    public void addVisibleChangeListener(VisibleChangeListener listener)
    {
        Util.impossible();
    }

    public BaseNode getBaseNodeFromSelection(IStructuredSelection sel)
    {
        Util.impossible();
        return null;
    }

    /**
     * Returns null rather than calling Util.impossible, so callers get no widget from this tree.
     */
    public Composite getControl()
    {
        return null;
    }

    public int getDndOperations()
    {
        Util.impossible();
        return 0;
    }

    public MenuManager getPopupMenu()
    {
        Util.impossible();
        return null;
    }

    public Tree getSwtTree()
    {
        Util.impossible();
        return null;
    }

    public List getVisibleItems()
    {
        Util.impossible();
        return null;
    }

    public List getAllItems()
    {
        Util.impossible();
        return null;
    }

    public void removeScrollListener(NodeScrollListener scrollListener)
    {
        Util.impossible();
    }

    public void addScrollListener(NodeScrollListener scrollListener)
    {
        Util.impossible();
    }

    public Transfer[] getXferTypes()
    {
        Util.impossible();
        return null;
    }

    public TreeItem nextItem(TreeItem item)
    {
        Util.impossible();
        return null;
    }

    public TreeItem previousItem(TreeItem item)
    {
        Util.impossible();
        return null;
    }

    public void removeVisibleChangeListener(VisibleChangeListener listener)
    {
        Util.impossible();
    }

    public void setLocationOnlyOn(boolean onlyOn)
    {
        Util.impossible();
    }

    public void addListenerTo(BaseNode node)
    {
        Util.impossible();
    }

    public void addNodeSelectListener(NodeSelectListener listener)
    {
        Util.impossible();
    }

    public void collapseNode(BaseNode node)
    {
        Util.impossible();
    }

    public void dispose()
    {
        Util.impossible();
    }

    public void expandAll()
    {
        Util.impossible();
    }

    public void expandToLevel(int level)
    {
        Util.impossible();
    }

    public boolean isExpanded(BaseNode node)
    {
        Util.impossible();
        return false;
    }

    public void removeListenerFrom(BaseNode dest)
    {
        Util.impossible();
    }

    public void removeNodeSelectListener(NodeSelectListener listener)
    {
        Util.impossible();
    }

    public void setLayoutData(Object ld)
    {
        Util.impossible();
    }

    public void setMainNode(BaseNode mainNode)
    {
        Util.impossible();
    }

    public void setTreePasteNode(BaseNode node)
    {
        Util.impossible();
    }

    public void setTreePopupType(BaseTypeNode nodeType)
    {
        Util.impossible();
    }

}
