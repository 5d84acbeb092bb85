package com.valtano.gui;

import com.valtano.base.BaseCounters;
import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.ITreeInternal;
import com.valtano.util.Util;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of a tree of BaseNodes displayed in a TreeViewer
 * 
 * 
 */
public abstract class BaseTreeImpl implements IBaseTree
{
  private static final Logger  _log     = LoggerFactory
                                            .getLogger(BaseTreeImpl.class);

  protected GuiAppEditor       _editor;

  protected TreeViewer         _treeViewer;

  protected int                _number;

  protected int                _type;

  protected String             _name;

  protected boolean            _rootVisible;

  protected boolean            _showDeletedNodes;

  // Only show the "Visible" fashion for the tree
  protected boolean            _showOnlyVisible;

  protected boolean            _expandOnPaste;

  protected BaseNode           _rootNode;

  // If we are enclosedin a node, this will be the node that we are enclosed in
  protected BaseNode           _enclosingNode;

  // Set true while we are setting the input for the tree
  protected boolean            _settingInput;

  protected ITreeContentProvider _cp;

  public BaseTreeImpl(GuiAppEditor editor, String name, int number)
  {
    super();
    if (name == null)
      {
        Util.impossible("name must be provided");
      }
    _name = name;
    _number = number;
    _editor = editor;
  }

  /**
   * Builds a readable list of the option bits for logging, e.g. options 3 gives "USER_SELECT
   * SKIP_NODE_SELECT ".
   */
  protected String selectOptionsToString(int options)
  {
    String output = "";
    if ((options & 2) != 0)
      {
        output += "USER_SELECT ";
      }
    if ((options & 1) != 0)
      {
        output += "SKIP_NODE_SELECT ";
      }
    if ((options & 4) != 0)
      {
        output += "FROM_SELECT_LISTENER ";
      }
    if ((options & 8) != 0)
      {
        output += "NO_FORCE_FOCUS ";
      }
    return output;
  }

  public TreeViewer getTreeViewer()
  {
    return _treeViewer;
  }

  public void setTreeViewer(TreeViewer viewer)
  {
    _treeViewer = viewer;
  }

  /**
   * The tree must already have its viewer set, since the viewer is used without a null check.
   */
  public void setContentProvider(ITreeContentProvider cp)
  {
    _cp = cp;
    if (cp instanceof LabelAndContentProviderImpl)
      {
        ((LabelAndContentProviderImpl)cp).setTree((ITreeInternal)this);
      }
    _treeViewer.setContentProvider(cp);

    // Be sure that LabelProvider is set AFTER the ContentProvider is set
    if (cp instanceof IBaseLabelProvider)
      {
        _treeViewer.setLabelProvider((IBaseLabelProvider)cp);
      }
  }

  public void setName(String name)
  {
    _name = name;
  }

  public boolean isShowDeletedNodes()
  {
    return _showDeletedNodes;
  }

  public void setShowDeletedNodes(boolean showDeletedNodes)
  {
    _showDeletedNodes = showDeletedNodes;
  }

  public boolean isExpandOnPaste()
  {
    return _expandOnPaste;
  }

  public void setExpandOnPaste(boolean expandOnPaste)
  {
    _expandOnPaste = expandOnPaste;
  }

  public void userSelectNode(BaseNode node)
  {
    // 2 is the USER_SELECT option
    selectNode(node, 2);
    // Events are processed so the selection shows up before the caller continues.
    GuiUtils.processEvents();
  }

  public IStructuredSelection getSelection()
  {
    return (IStructuredSelection)_treeViewer.getSelection();
  }

  public BaseNode getSelectedNode()
  {
    return (BaseNode)getSelection().getFirstElement();
  }

  public void selectNode(BaseNode node)
  {
    selectNode(node, 0);
  }

  abstract public void selectNode(BaseNode node, int options);

  public int getNumber()
  {
    return _number;
  }

  public void setNumber(int number)
  {
    _number = number;
  }

  public int getType()
  {
    return _type;
  }

  public void setType(int type)
  {
    _type = type;
  }

  public BaseNode getRootNode()
  {
    return _rootNode;
  }

  public void setEnclosingNode(BaseNode node)
  {
    _enclosingNode = node;
  }

  public BaseNode getEnclosingNode()
  {
    return _enclosingNode;
  }

  /**
   * The root node is the node that the tree sets as it's root. If the root is
   * visible, the root node is actually the child of the real root of the tree.
   */
  public void setRootNode(BaseNode baseNode)
  {
    // With a visible root, the given node is wrapped under a new holder node of the same type, so
    // the viewer shows the node itself as its top item.
    BaseNode holder = null;
    if (baseNode != null)
      {
        holder = baseNode;
        if (!baseNode.getBaseTypeNode().isInvisible() && _rootVisible)
          {
            holder = baseNode.getBaseTypeNode().createBaseNode();
            holder.insert(baseNode, 0);
          }
      }

    final BaseNode newRoot = holder;
    // The stored root is the given node and not the holder, so callers never see the wrapper.
    _rootNode = baseNode;

    if (_rootNode != null)
      {
        _rootNode.setParent(null);
        // This ensures that root has been built (and thereby all
        // children)
        _rootNode.uiExpand(this, 0);
      }

    _editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        // The selection is cleared before the input changes so that no stale node stays selected.
        _treeViewer.setSelection(StructuredSelection.EMPTY);
        // The flag is reset in finally so that a failing setInput does not leave change, refresh
        // and add ignored for good.
        try
          {
            _settingInput = true;
            _treeViewer.setInput(newRoot);
          }
        finally
          {
            _settingInput = false;
          }
      }
    });
  }

  abstract public void expandNode(BaseNode node);

  abstract public void expandNodeAndChildren(BaseNode node);

  public void onPasteMaybeExpandNodeAndChildren(BaseNode node)
  {
    // Expand the node being pasted into, unless it is the node this
    // tree is enclosed in
    if (isExpandOnPaste() && getEnclosingNode() != node)
      {
        // Expand the target tree so the pasted node is visible
        expandNodeAndChildren(node);
      }
  }

  /**
   * The select argument is not used; the node is only revealed.
   */
  public void reveal(final BaseNode node, boolean select)
  {
    _editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        _treeViewer.reveal(node);
      }
    });
  }

  public BaseNode getTreePasteNode()
  {
    // Allows subclasses to direct paste into any object.
    return null;
  }

  public String getName()
  {
    return _name;
  }

  public boolean isRootVisible()
  {
    return _rootVisible;
  }

  public void setRootVisible(boolean rootVisible)
  {
    _rootVisible = rootVisible;
  }

  public void setFocus()
  {
    _editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        _treeViewer.getTree().setFocus();
      }
    });
  }

  public void setShowOnlyVisible(boolean showOnlyVisible)
  {
    _showOnlyVisible = showOnlyVisible;
  }

  public boolean isShowOnlyVisible()
  {
    return _showOnlyVisible;
  }

  public void change(final BaseNode node)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("change: " + node);
      }

    // While the viewer is busy the update is dropped rather than queued, so the caller must
    // refresh later if it matters.
    if (_treeViewer.isBusy())
      {
        if (_log.isDebugEnabled())
          {
            _log.debug("refresh: SKIPPED BUSY: " + node);
          }
        return;
      }

    _editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        // Ignore updates while the input is being set
        if (!_settingInput)
          {
            _treeViewer.update(calcNodeInTree(node), null);
          }
      }
    });
  }

  public void refresh(final BaseNode node)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("refresh: " + node);
      }

    if (_treeViewer.isBusy())
      {
        if (_log.isDebugEnabled())
          {
            _log.debug("SKIPPED BUSY: " + node);
          }
        return;
      }

    _editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        // Ignore refreshes while the input is being set or after the
        // tree is disposed
        if (!_settingInput && !_treeViewer.getTree().isDisposed())
          {
            _treeViewer.refresh(calcNodeInTree(node));
          }
      }
    });
  }

  public void refreshViewer()
  {
  }

  public void add(final BaseNode node, int index)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("add: " + node + " index: " + index);
      }

    if (_treeViewer.isBusy())
      {
        if (_log.isDebugEnabled())
          {
            _log.debug("refresh: SKIPPED BUSY: " + node);
          }
        return;
      }

    // The remaining counter goes up here and down on every path of the async task except the early
    // return when the runtime is gone.
    getCounters()._treeAdds++;
    getCounters()._treeAddsRemaining++;

    // Unlike the other updates this one runs asynchronously, so the node may have changed again by
    // the time it is added.
    _editor.displayAsyncExec(new Runnable()
    {
      public void run()
      {
        if (_editor.getRuntime() == null)
          {
            // No runtime any more, drop the queued gui update
            return;
          }

        // Ignore adds while the input is being set
        if (!_settingInput)
          {
            BaseNode parent;
            if (_showOnlyVisible)
              {
                if (!node.isVisible())
                  {
                    getCounters()._treeAddsRemaining--;
                    return;
                  }
                // In visible-only mode a node is added under its nearest visible parent; with no
                // parent it is not added at all.
                parent = node.getVisibleParent();
              }
            else
              {
                parent = node.getParentBaseNode();
              }
            if (parent != null)
              {
                _treeViewer.add(calcNodeInTree(parent), node);
                // A parent whose last child went away is collapsed, so the viewer only puts its
                // placeholder item under it; GTK shows it expanded again: fill it in
                Widget item = _treeViewer.testFindItem(calcNodeInTree(parent));
                if (item instanceof TreeItem && ((TreeItem)item).getExpanded()
                    && ((TreeItem)item).getItemCount() > 0
                    && ((TreeItem)item).getItem(0).getData() == null)
                  {
                    _treeViewer.refresh(calcNodeInTree(parent));
                  }
              }
          }

        getCounters()._treeAddsRemaining--;
      }
    });
  }

  public void remove(final BaseNode parentNode,
      final BaseNode node)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("remove: parent: " + parentNode + " node: " + node);
      }

    if (_treeViewer.isBusy())
      {
        if (_log.isDebugEnabled())
          {
            _log.debug("refresh: SKIPPED BUSY: " + node);
          }
        return;
      }

    // Retained deleted nodes stay in the tree and are only redrawn, so they remain visible as
    // deleted.
    if (_showDeletedNodes && node.isRetainDeletedNodes())
      {
        // Don't actually remove the node, just update its display
        change(node);
        return;
      }

    _editor.displaySyncExec(new Runnable()
    {
      public void run()
      {
        _treeViewer.remove(node);
      }
    });

  }

  /**
   * The element the viewer shows for the node; the navigator shows a main node as its file.
   */
  protected Object calcNodeInTree(BaseNode node)
  {
    return node;
  }

  public String toString()
  {
    // Really only useful for debugging
    return getName() + " type: " + getType();
  }

  /**
   * This fails if the editor has no runtime, so add checks isBusy first and the async task checks
   * the runtime before using it.
   */
  private BaseCounters getCounters()
  {
    return _editor.getRuntime().getCounters();
  }
}
