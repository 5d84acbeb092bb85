/*
 * Wraps a JFace tree viewer over BaseNode objects and adds what an editor's node tree needs: mouse
 * selection that waits for the mouse-up, per-node key filtering, in-place naming of newly created
 * nodes, drag and drop of nodes, popup menus, and asynchronous reveal and expansion. Selection
 * flows from SWT mouse and viewer events into selectNode, which runs through the editor's display
 * exec, updates the viewer, then notifies NodeSelectListeners and the node itself. Handlers share
 * mutable state such as _mouseState, _selectingNode, _draggingNode, _editingNode and _editQueued,
 * so the order of events matters: a mouse-down clears a pending selection, and the mouse-up or
 * post-selection event completes it.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.DuplicateNameException;
import com.valtano.base.InvalidNameException;
import com.valtano.base.NodeScrollListener;
import com.valtano.base.NodeSelectListener;
import com.valtano.base.PasteException;
import com.valtano.util.SystemUtils;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeImpl extends BaseTreeImpl implements GuiTree
{
  private static final Logger _log = LoggerFactory
                                      .getLogger(TreeImpl.class);

  /**
   * The SWT tree behind _treeViewer; the key, mouse, scroll and visibility listeners are attached
   * to it directly.
   */
  protected Tree              _swtTree;

  /**
   * Node picked by the last post-selection event while the mouse was still down; the mouse-up
   * handler selects it, and a mouse-down or drag detect clears it.
   */
  protected BaseNode          _selectingNode;

  /**
   * Last node reported by a selection event; on Windows and macOS the key filter uses it because
   * keys arrive before the selection changes.
   */
  protected BaseNode          _prevSelectedNode;

  /**
   * Node to drag, set on drag detect from getStartMoveCopyNode; dragStart puts it in the local
   * selection transfer, and a mouse-up or selection event clears it.
   */
  protected BaseNode          _draggingNode;

  /**
   * Transfer types and operations shared by drag support and drop support; both are read by
   * setupDragDrop, so they must be set before it runs.
   */
  protected Transfer[]        _xferTypes;

  int                         _dndOperations;

  /**
   * True from the moment a name edit is queued on the display until startNodeNameEditing runs it;
   * while true, setText ignores commits and further queueing is skipped.
   */
  protected boolean           _editQueued;

  /**
   * Node whose name is being edited; canModify allows editing only while this is set, so editing
   * starts only through startNodeNameEditing.
   */
  protected BaseNode          _editingNode;

  /**
   * A node being created whose name, once set, its parent refused as a duplicate; its next edit
   * sets the name again.
   */
  protected BaseNode          _duplicateNameNode;

  /**
   * Context menu of the tree, emptied and refilled each time it is shown.
   */
  protected MenuManager       _popup;

  protected BaseNode          _currentNode;

  /** This is our key filter information if we are doing key based filtering */
  protected Map<Object,String> _nodeFilters;

  protected BaseNode          _mainNode;

  /**
   * A selection seen while the state is SEEN_MOUSE_UP is applied at once; one seen after
   * SEEN_MOUSE_DOWN waits for the mouse-up.
   */
  protected static final int  SEEN_MOUSE_DOWN = 0;

  protected static final int  SEEN_MOUSE_UP   = 1;

  /**
   * Last mouse phase seen by the tree; a double click also sets it to SEEN_MOUSE_UP.
   */
  protected int               _mouseState;

  /**
   * True while the selection is being set from code, so the viewer's selection listener and the
   * mouse-up handler do not treat it as a user selection.
   */
  protected boolean           _inSelectNode;

  // If we are expanding a tree in response to a click
  protected boolean           _inTreeExpand;

  /**
   * Nesting count raised around the reveal that protectedSetSelection starts.
   */
  protected int               _handlingSizeChange;

  protected String            _helpIdString;

  /**
   * Type whose popup is used when nothing is selected and there is no root node.
   */
  protected BaseTypeNode      _treePopupType;

  /**
   * Node that takes drops landing on empty space in the tree.
   */
  protected BaseNode          _treePasteNode;

  /**
   * Lists of NodeSelectListener and NodeScrollListener; clearNodeSelectListeners replaces both
   * with new empty lists.
   */
  protected List              _selectionListeners;

  protected List              scrollListeners;

  /**
   * Null when no visible-change listener is registered; the tree's expand and collapse hook exists
   * only while this list is non-null.
   */
  protected List              _visibleChangeListeners;

  protected Listener          _treeVisibilityEventListener;

  protected ViewerSorter      _sorter;

  /**
   * If true, drops are only accepted on top of an item.
   */
  protected boolean           _onlyOn;

  /**
   * Counter stamped on each queued reveal; only the most recently queued reveal is carried out.
   */
  protected int               _revealIncarnation;

  /**
   * Sorter that keeps the current order unless the node's type asks for sorting under its parent;
   * otherwise it falls back to the default ViewerSorter comparison.
   */
  private class DirectorySorter extends ViewerSorter
  {
    // Only compare them if we really need to do the sort
    @Override
    public int compare(Viewer viewer, Object o1, Object o2)
    {
      if (o1 == null || o2 == null)
        {
          return 0;
        }
      // While GUI updates are suppressed nothing is reordered.
      if (_editor.isSuppressGuiUpdate())
        {
          return 0;
        }
      BaseNode node = (BaseNode)o1;
      if (node.getParentBaseNode() == null)
        {
          return 0;
        }
      // The node's type decides, per parent, whether siblings are sorted; a 0 result keeps the
      // existing order.
      if (!node.getBaseTypeNode().needsSort(node.getParentBaseNode()))
        {
          return 0;
        }
      return super.compare(viewer, o1, o2);
    }

    @Override
    public void sort(Viewer viewer, Object[] elements)
    {
      // A no-op while updates are suppressed, for an empty array or for parentless nodes.
      if (_editor.isSuppressGuiUpdate())
        {
          return;
        }
      if (elements.length == 0)
        {
          return;
        }
      // Whether to sort is decided from the first element and its parent only.
      BaseNode node = (BaseNode)elements[0];
      if (node.getParentBaseNode() == null)
        {
          return;
        }
      if (node.getBaseTypeNode().needsSort(node.getParentBaseNode()))
        {
          super.sort(viewer, elements);
        }
    }
  }

  /**
   * Creates the tree with no extra style bits.
   */
  public TreeImpl(Composite parent, GuiAppEditor editor, String name,
      BaseNode baseNode, int number)
  {
    this(parent, editor, name, baseNode, number, SWT.NONE);
  }

  /**
   * Builds the viewer, hooks key, scroll, selection, mouse, popup, editing and drag-and-drop
   * handling, sets the root and expands everything.
   */
  public TreeImpl(Composite parent, GuiAppEditor editor, String name,
      BaseNode baseNode, int number, int compositeOptions)
  {
    super(editor, name, number);
    // Creates the listener lists before any handler that could fire them is installed.
    clearNodeSelectListeners();
    _rootVisible = true;
    _nodeFilters = new HashMap<Object,String>();

    // Windows and OSX generate the keyboard events before the selection
    // has changed.
    final boolean selectHappensBefore = SystemUtils.IS_OS_WINDOWS
        || SystemUtils.IS_OS_MAC_OSX;

    // Builds a type-to-filter string per node: letters, digits and space append, backspace drops
    // the last character, Escape clears it; the viewer is refreshed on that node so the filter
    // from getNodeFilter can apply. Example: with node P selected, typing a then b stores "ab" for
    // P; one backspace leaves "a", another removes the entry.
    Listener keyListener = new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // Make sure it's a letter, digit or space
        if (event.stateMask != 0)
          {
            return;
          }
        // Any held modifier has already ended handling above; here keys other than letters,
        // digits, space, Escape and backspace are left to the tree.
        if (!Character.isLetterOrDigit(event.keyCode & 0x0000FFFF)
            && event.keyCode != SWT.ESC && event.keyCode != SWT.BS
            && event.keyCode != ' ')
          {
            return;
          }
        // Each key is handled once: on Windows and macOS on key-down; elsewhere on key-up, except
        // backspace, which is handled on key-down.
        if (selectHappensBefore)
          {
            if (event.type == SWT.KeyUp)
              {
                return;
              }
          }
        else
          {
            if (event.keyCode != SWT.BS && event.type == SWT.KeyDown)
              {
                return;
              }
            if (event.keyCode == SWT.BS && event.type == SWT.KeyUp)
              {
                return;
              }
          }

        // Escape clears the whole filter of the selected node and stops the tree's own handling of
        // the key.
        if (event.keyCode == SWT.ESC)
          {
            // Remove everything
            BaseNode selectedNode = getSelectedNode();
            _nodeFilters.remove(selectedNode);
            _treeViewer.refresh(selectedNode);
            event.doit = false;
            return;
          }
        if (!Character.isLetterOrDigit(event.keyCode)
            && event.keyCode != ' ')
          {
            if (event.keyCode == SWT.BS)
              {
                // Handle backspace - remove the last letter
                BaseNode selectedNode;
                // On Windows and macOS the selection may already have moved, so the node selected
                // before the key press is used.
                if (selectHappensBefore)
                  {
                    selectedNode = _prevSelectedNode;
                  }
                else
                  {
                    selectedNode = getSelectedNode();
                  }
                String filter = _nodeFilters.get(selectedNode);
                if (filter != null)
                  {
                    // A one-character filter is removed rather than left as an empty string.
                    if (filter.length() > 1)
                      {
                        _nodeFilters.put(selectedNode,
                            filter.substring(0, filter.length() - 1));
                      }
                    else
                      {
                        _nodeFilters.remove(selectedNode);
                      }
                    _treeViewer.refresh(selectedNode);
                    if (selectHappensBefore)
                      {
                        // Reselect the node in order to force a refresh of the
                        // tree
                        selectNode(selectedNode, 17);
                      }
                  }
                // Where keys arrive after the selection, backspace is consumed even when the node
                // has no filter.
                if (!selectHappensBefore)
                  {
                    event.doit = false;
                  }
                return;
              }
            // Otherwise this has nothing to do with title characters
            event.doit = true;
            return;
          }
        // We only get here if a letter, digit or space was pressed
        BaseNode selectedNode;
        if (selectHappensBefore)
          {
            selectedNode = _prevSelectedNode;
          }
        else
          {
            selectedNode = getSelectedNode();
          }
        // The first character starts a new filter and later ones append; the filter is keyed by
        // node, so each parent keeps its own.
        String filter = _nodeFilters.get(selectedNode);
        if (filter == null)
          {
            filter = Character.toString((char)event.keyCode);
          }
        else
          {
            filter += (char)event.keyCode;
          }
        _nodeFilters.put(selectedNode, filter);
        _treeViewer.refresh(selectedNode);

        if (selectHappensBefore)
          {
            // Reselect the node in order to force a refresh of the tree
            selectNode(selectedNode, 17);
          }
        // The key is consumed so the tree does not also act on it.
        event.doit = false;
        return;
      }
    };

    // Multi-selection viewer whose expand handler first lets the node fill in its children through
    // uiExpand, under a wait cursor, then runs the default expansion.
    _treeViewer = new TreeViewer(parent, SWT.MULTI | compositeOptions)
    {
      @Override
      protected void handleTreeExpand(final TreeEvent event)
      {
        // Already expanding, just do the default expansion
        if (_inTreeExpand)
          {
            doTheExpand(event);
            return;
          }

        // The flag makes nested expand events raised while uiExpand runs fall through to the plain
        // expansion.
        try
          {
            _inTreeExpand = true;

            _editor.showWaitCursorWhileProgress(new Runnable()
            {
              @Override
              public void run()
              {
                // Do all the expand processing in a SYNC so that
                // _inTreeExpand is reset only after it is done
                _editor.displaySyncExec(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // Sometimes the item no longer exists
                    if (event.item.isDisposed())
                      {
                        return;
                      }
                    Object element = event.item.getData();

                    // Temporarily change it to not be expanded so the
                    // expand is not done more than once while further
                    // expanding subnodes in the expand code.
                    TreeItem expandingItem = (TreeItem)event.item;
                    expandingItem.setExpanded(false);

                    // Only BaseNode elements get the expand hook; other elements get the plain
                    // expansion.
                    if (element instanceof BaseNode)
                      {
                        ((BaseNode)element).uiExpand(TreeImpl.this, 1);
                      }

                    doTheExpand(event);

                    // Now expand it as the user wants to see it
                    expandingItem.setExpanded(true);
                  }
                });
              }
            }, Messages.TreeImpl_Expanding);
          }
        finally
          {
            _inTreeExpand = false;
          }
      }

      protected void doTheExpand(final TreeEvent event)
      {
        super.handleTreeExpand(event);
      }
    };
    _swtTree = _treeViewer.getTree();

    // Both key phases reach one listener, which picks the phase to act on per platform.
    _swtTree.addListener(SWT.KeyDown, keyListener);
    _swtTree.addListener(SWT.KeyUp, keyListener);

    // Hash lookup maps each node to its item for faster lookups; nodes must then keep stable
    // equals and hashCode.
    _treeViewer.setUseHashlookup(true);
    _treeViewer.setComparator(new PositionViewerComparator());

    // The Tree doesn't issue scroll events, so listen to its
    // vertical scroll bar
    _treeViewer.getTree().getVerticalBar()
        .addListener(SWT.Selection, new Listener()
        {
          @Override
          public void handleEvent(Event event)
          {
            fireScrollListeners(event);
          }
        });

    // The provider supplies children and labels; getCp casts _cp back to it.
    setContentProvider(new LabelAndContentProviderImpl(this));

    // macOS gets the search-field style for the name editor, other platforms a bordered text
    // field.
    int cellOptions = SWT.BORDER;
    if (SystemUtils.IS_OS_MAC)
      {
        cellOptions = SWT.SEARCH;
      }
    _treeViewer.setCellEditors(new CellEditor[] { new TextCellEditor(
            _swtTree, cellOptions)
    {
      // Escape on a new node that has no name yet warns as an empty name does
      @Override
      protected void fireCancelEditor()
      {
        super.fireCancelEditor();
        if (hasInvalidEditingNode())
          {
            warnOnInvalidEditingNode();
          }
      }
    } });

    // The root is set before expanding so there are items to expand.
    setRootNode(baseNode);

    // In order to be able to do key based selection, we have to
    // expand everything
    _treeViewer.expandAll();

    // Drag and drop carry nodes through the in-process local selection transfer rather than
    // serialized data.
    _xferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
    _dndOperations = DND.DROP_COPY | DND.DROP_MOVE;

    setupSelection();
    setupDoubleClick();
    setupPopup();
    setupItemEditor();
    setupDragDrop();
  }

  @Override
  public int getDndOperations()
  {
    return _dndOperations;
  }

  @Override
  public Transfer[] getXferTypes()
  {
    return _xferTypes;
  }

  private LabelAndContentProviderImpl getCp()
  {
    return (LabelAndContentProviderImpl)_cp;
  }

  @Override
  public MenuManager getPopupMenu()
  {
    return _popup;
  }

  @Override
  public void setLocationOnlyOn(boolean onlyOn)
  {
    _onlyOn = onlyOn;
  }

  /**
   * Returns the key filter typed on this node, or null when none is set.
   */
  @Override
  public String getNodeFilter(Object node)
  {
    return _nodeFilters.get(node);
  }

  @Override
  public void refreshViewer()
  {
    _treeViewer.refresh();
  }

  /**
   * Defers a selection made with the mouse until the mouse-up, so pressing on an item to drag it
   * leaves the selection alone; a selection arriving after the mouse is up is applied at once.
   */
  protected void setupSelection()
  {
    ISelectionChangedListener l = new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent e)
      {
        // Selections set from code are ignored here.
        if (_inSelectNode)
          {
            return;
          }
        if (e.getSelection().isEmpty())
          {
            return;
          }

        _selectingNode = (BaseNode)(((IStructuredSelection)e
            .getSelection()).getFirstElement());
        // Keep track of the previous one for filtering
        _prevSelectedNode = _selectingNode;

        // Options 6 are 0x2 (user selection) and 0x4 (the tree already shows the node, so it is
        // not selected again, and focus is not forced).
        int selectOptions = 6;
        if (_log.isDebugEnabled())
          {
            _log.debug("postSelectionChanged tree: " + TreeImpl.this
                + " node: "
                + _selectingNode
                + " options: "
                + selectOptionsToString(selectOptions)
                + " mouseState: " + _mouseState);
          }

        // Normally the selection is deferred until the mouse is let up,
        // so that dragging an item doesn't change the selection.
        if (_mouseState == SEEN_MOUSE_UP
            && _draggingNode == null)
          {
            // This will happen if it was selected with a click
            selectNode(_selectingNode, selectOptions);
            // Reset so the next selection event waits for its own mouse-up.
            _selectingNode = null;
            _mouseState = SEEN_MOUSE_DOWN;
          }
        // A selection event ends any drag state recorded before it.
        _draggingNode = null;
      }
    };

    _treeViewer.addPostSelectionChangedListener(l);

    Listener mouseListener = new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        if (event.type == SWT.DragDetect)
          {
            // A drag cancels the pending selection, so dragging an item leaves the selection
            // unchanged.
            _selectingNode = null;
            if (_log.isDebugEnabled())
              {
                _log.debug("dragDetect: " + TreeImpl.this);
              }

            TreeItem item = _swtTree
                    .getItem(new Point(event.x, event.y));
            if (item != null)
              {
                BaseNode dragNode = (BaseNode)item.getData();

                // The item's parent node, or null for a top-level item, is passed to
                // getStartMoveCopyNode, which returns the node to drag.
                BaseNode parentNode = null;
                TreeItem parentItem = item.getParentItem();
                if (parentItem != null)
                  {
                    parentNode = (BaseNode)parentItem.getData();
                  }
                _draggingNode = dragNode.getStartMoveCopyNode(parentNode);
              }
          }
        else if (event.type == SWT.MouseDown)
          {
            _mouseState = SEEN_MOUSE_DOWN;
            _selectingNode = null;
            if (_log.isDebugEnabled())
              {
                _log.debug("mouseDown: " + TreeImpl.this);
              }
          }
        else if (event.type == SWT.MouseUp)
          {
            // A mouse-up ends any drag state; if a selection arrived while the button was down, it
            // is applied now.
            _mouseState = SEEN_MOUSE_UP;
            _draggingNode = null;
            if (_log.isDebugEnabled())
              {
                _log.debug("mouseUp: " + TreeImpl.this
                    + " selectingNode: " + _selectingNode);
              }

            // Check to see if we are selecting or if we are actually
            // doing something else like exiting a text field
            if (_inSelectNode
                || _selectingNode == null)
              {
                return;
              }
            // Passes sync as false to displayExec, unlike the public selectNode.
            selectNode(_selectingNode, 6, false);
            _selectingNode = null;

          }
      }
    };
    _swtTree.addListener(SWT.DragDetect, mouseListener);
    _swtTree.addListener(SWT.MouseUp, mouseListener);
    _swtTree.addListener(SWT.MouseDown, mouseListener);
  }

  /**
   * Hands the first selected node to its type's GUI handler; an empty selection only logs.
   */
  protected void doDoubleClick(IStructuredSelection ss)
  {
    BaseNode node = (BaseNode)ss.getFirstElement();
    if (_log.isDebugEnabled())
      {
        _log.debug("doubleClick: " + TreeImpl.this + " node: " + node);
      }

    // Let the node's handler process the double click
    if (node != null)
      {
        ((GuiHandler)node.getBaseTypeNode().getGuiHandler())
            .doDoubleClick(TreeImpl.this, node);
      }

    if (_log.isDebugEnabled())
      {
        _log.debug("doubleClick: DONE - " + TreeImpl.this + " node: "
            + node);
      }
  }

  protected void setupDoubleClick()
  {
    IDoubleClickListener l = new IDoubleClickListener()
    {
      @Override
      public void doubleClick(DoubleClickEvent e)
      {
        // If we get a doubleclick, we know the last thing done was
        // a mouse up
        _mouseState = SEEN_MOUSE_UP;

        doDoubleClick((IStructuredSelection)e.getSelection());
      }
    };

    _treeViewer.addDoubleClickListener(l);
  }

  /**
   * The menu is emptied before each showing and refilled by the GUI handler of the chosen node
   * type.
   */
  protected void setupPopup()
  {
    _popup = new MenuManager();
    _swtTree.setMenu(_popup.createContextMenu(_swtTree));
    _popup.setRemoveAllWhenShown(true);

    _popup.addMenuListener(new IMenuListener()
    {
      @Override
      public void menuAboutToShow(IMenuManager manager)
      {
        IStructuredSelection selection = getSelection();
        BaseNode node = (BaseNode)selection.getFirstElement();
        // Type chosen: the selected node's, else an invisible root's, else, when there is no root,
        // the tree popup type; a visible root with nothing selected gives no type and an empty
        // menu.
        BaseTypeNode typeNode = null;
        if (node != null)
          {
            typeNode = node.getBaseTypeNode();
          }
        else
          {
            // An invisible root node can still supply the popup
            if (_rootNode != null)
              {
                if (_rootNode.getBaseTypeNode().isInvisible())
                  {
                    typeNode = _rootNode.getBaseTypeNode();
                    node = _rootNode;
                  }
              }
            else
              {
                // Use the tree popup type if no selection and no root
                if (_treePopupType != null)
                  {
                    typeNode = _treePopupType;
                  }
              }
          }
        if (typeNode != null)
          {
            // Listeners hear a user selection first, so they see the node the menu is for; with
            // only the tree popup type that node is null.
            notifyListeners(node, true);
            ((GuiHandler)typeNode.getGuiHandler()).initPopup(_popup,
                TreeImpl.this, false);
          }
      }
    });
  }

  /**
   * The one editable column, "name", is edited through a text cell editor whose modifier commits
   * the typed name of a node being created.
   */
  protected void setupItemEditor()
  {
    _treeViewer.setColumnProperties(new String[] { "name" });
    // Set up text edit cellEditor
    ICellModifier cellMod = new ICellModifier()
    {
      // Names the node if it is new or was refused as a duplicate, then calls finishCreateNode; on
      // failure it queues another edit of the same node.
      private void setText(String value)
      {
        // Commits are ignored while an edit is already queued, including while
        // warnOnInvalidEditingNode shows its dialog.
        if (_editQueued)
          {
            return;
          }
        if (_editingNode != null)
          {
            try
              {
                // The name is set only on a node that is being created: one that has no name yet,
                // or whose name was refused as a duplicate; for a node that already has a name,
                // finishCreateNode runs without the edited text.
                if (_editingNode.getName() == null
                    || _editingNode == _duplicateNameNode)
                  {
                    _editingNode.setName(value);
                    if (_editingNode.getParentBaseNode() != null)
                      {
                        // Make sure the name is not a duplicate
                        _editingNode.getParentBaseNode()
                            .checkForDuplicateName(_editingNode);
                      }
                    _duplicateNameNode = null;
                  }
                _editingNode.getBaseTypeNode()
                    .finishCreateNode(_editingNode);
                // Editing ends only after finishCreateNode succeeds; if it throws, _editingNode
                // stays set for the queued edit.
                _editingNode = null;
              }
            catch (DuplicateNameException ex)
              {
                // Remembered so the next commit sets the name again even though the node now has
                // one.
                _duplicateNameNode = _editingNode;
                queueNameEdit(_editingNode);
              }
            catch (Exception ex)
              {
                _log.debug("setText: adding async exec: " + _editingNode);
                // Any other failure reopens editing with the exception, which startNodeNameEditing
                // shows and may let the user cancel.
                queueNameEdit(_editingNode, ex);
              }
          }
        if (_log.isDebugEnabled())
          {
            _log.debug("setText: turn off cell editor: " + _editingNode);
          }
      }

      protected void queueNameEdit(BaseNode node)
      {
        queueNameEdit(node, null);
      }

      // Schedules startNodeNameEditing through displayAsyncExec instead of running it inside the
      // cell editor's own event; at most one is pending.
      protected void queueNameEdit(final BaseNode node,
          final Exception exception)
      {
        // Don't do anything if the edit has already been queued
        if (_editQueued)
          {
            return;
          }
        _editor.displayAsyncExec(new Runnable()
        {
          @Override
          public void run()
          {
            startNodeNameEditing(node, exception);
          }
        });
        // Set after scheduling; startNodeNameEditing clears it when it runs.
        _editQueued = true;
      }

      @Override
      public boolean canModify(Object element, String property)
      {
        if (_log.isDebugEnabled())
          {
            _log.debug("canModify: " + element);
          }
        // Editing is allowed only while a node is being named, so clicking on an item does not
        // start an edit.
        if (_editingNode != null)
          {
            return true;
          }
        return false;
      }

      @Override
      public Object getValue(Object element, String property)
      {
        BaseNode node = (BaseNode)element;
        if (property.equals("name"))
          {
            // A node without a name yet opens the editor with empty text.
            String nodeName = node.getName();
            if (nodeName == null)
              {
                return "";
              }
            return nodeName;
          }
        Util.impossible("Invalid property: " + property + " on node: "
            + element);
        return null;
      }

      @Override
      public void modify(Object element, String property, Object value)
      {
        // The viewer passes the TreeItem, not the node, to modify.
        BaseNode node = (BaseNode)((TreeItem)element).getData();

        if (_log.isDebugEnabled())
          {
            _log.debug("modify: " + node + " property: " + property
                + " value: " + value);
          }

        // Firstly handle getting us out of the text edit
        if (property.equals("name"))
          {
            // An empty entry is passed on as a null name.
            if (value.equals(""))
              {
                value = null;
              }
            setText((String)value);
            return;
          }
        Util.impossible("Invalid property: " + property + " on node: "
            + element);
      }
    };

    _treeViewer.setCellModifier(cellMod);
  }

  public void startNodeNameEditing(BaseNode node)
  {
    startNodeNameEditing(node, null);
  }

  /**
   * Opens the name cell editor on the node, first showing any error from a previous try; if the
   * user chooses to cancel there, the node's creation is cancelled instead.
   */
  public void startNodeNameEditing(final BaseNode node,
      final Exception exception)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("startNodeNameEditing: " + node);
      }

    // Make sure pending events have been processed first
    GuiUtils.processEvents();

    // Sometimes we are called and the tree has been
    // disposed - do nothing in this case
    if (_treeViewer.getControl().isDisposed())
      {
        return;
      }

    // Creation is undone only when an error was given and the user picks cancel; the edit state is
    // cleared so a later edit can be queued.
    if (cancelNodeCreation(node, exception))
      {
        node.getBaseTypeNode().cancelCreateNode(node);
        _editingNode = null;
        _editQueued = false;
        return;
      }

    // The node is selected and made the editing node before the editor opens, so canModify allows
    // the edit.
    selectNode(node);
    _editingNode = node;

    // Reveal it so the item being edited can be seen
    this.reveal(node, false);

    // Column 0 is the only column, "name".
    _treeViewer.editElement(node, 0);
    _editQueued = false;
  }

  /**
   * Returns true only when there is an exception, the editor is an AppEditorImpl and
   * showErrorWithCancel returns false; other editors just show the error and never cancel.
   */
  protected boolean cancelNodeCreation(BaseNode node, Exception exception)
  {
    boolean cancel = false;
    if (exception != null)
      {
        if (_editor instanceof AppEditorImpl)
          {
            cancel = !((AppEditorImpl)_editor).showErrorWithCancel(
                exception.getMessage(), exception);
          }
        else
          {
            _editor.showError(exception, false);
          }
      }
    return cancel;
  }

  /**
   * A BaseNode is used as is and a workspace IFile is mapped to its main node through the runtime;
   * anything else, including an empty selection, gives null.
   */
  @Override
  public BaseNode getBaseNodeFromSelection(IStructuredSelection sel)
  {
    BaseNode sourceNode = null;

    Object source = sel.getFirstElement();
    if (source instanceof BaseNode)
      {
        sourceNode = (BaseNode)source;
      }
    else if (source instanceof IFile)
      {
        sourceNode = _editor.getRuntime().findMainNode((IFile)source);
      }

    return sourceNode;
  }

  /**
   * The drag side publishes _draggingNode through LocalSelectionTransfer; the drop side reads it
   * back from there and hands it to the receiving node's uiDrop.
   */
  protected void setupDragDrop()
  {
    DragSourceListener sl = new DragSourceListener()
    {
      @Override
      public void dragStart(DragSourceEvent event)
      {
        // Only a node found at drag detect is dragged; otherwise doit is left as SWT set it.
        if (_draggingNode != null)
          {
            IStructuredSelection sel = new StructuredSelection(
                _draggingNode);
            LocalSelectionTransfer.getTransfer().setSelection(sel);
            event.doit = true;
          }
        _log.debug("drag start: doit: " + event.doit + " dataType: "
            + event.dataType);
      }

      @Override
      public void dragSetData(DragSourceEvent event)
      {
        ISelection selection = LocalSelectionTransfer.getTransfer()
            .getSelection();
        // The data is the local selection itself.
        if (LocalSelectionTransfer.getTransfer().isSupportedType(
            event.dataType))
          {
            event.data = selection;
          }
        _log.debug("dragSetData: node: " + event.data + " data Type: "
            + event.dataType);
      }

      @Override
      public void dragFinished(DragSourceEvent event)
      {
      }
    };
    _treeViewer.addDragSupport(_dndOperations, _xferTypes, sl);

    ViewerDropAdapter va = new ViewerDropAdapter(_treeViewer)
    {

      private String locationToString(int location)
      {
        switch (location)
          {
            case LOCATION_AFTER:
              return "LOCATION_AFTER";
            case LOCATION_BEFORE:
              return "LOCATION_BEFORE";
            case LOCATION_ON:
              return "LOCATION_ON";
            case LOCATION_NONE:
              return "LOCATION_NONE";
          }
        Util.impossible("bad location: " + location);
        return null;
      }

      // Works out the receiving node and child position from the drop location, then calls uiDrop
      // on it; failures restore the earlier selection and return false. Example: dropping before
      // the third child (index 2) of P calls uiDrop on P with position 2.
      @Override
      public boolean performDrop(Object data)
      {
        if (data == null)
          {
            return false;
          }

        BaseNode targetNode = (BaseNode)getCurrentTarget();
        IStructuredSelection sel = (IStructuredSelection)LocalSelectionTransfer
            .getTransfer().getSelection();
        BaseNode sourceNode = getBaseNodeFromSelection(sel);
        if (sourceNode == null)
          {
            _log.warn("Drop with no source on " + targetNode);
            return false;
          }
        int action = GuiUtils.operationToTransferAction(getCurrentOperation());

        try
          {
            // A drop on empty space goes to the tree paste node with position -1, or is refused
            // when there is none.
            if (targetNode == null)
              {
                // No target, let the tree's paste node handle it
                targetNode = getTreePasteNode();
                if (targetNode == null)
                  {
                    return false;
                  }
                if (_log.isDebugEnabled())
                  {
                    _log.debug("Drop: ["
                        + sourceNode.getEditor().actionToString(action)
                        + "] " + sourceNode + " on tree: " + this
                        + " handled by node: " + targetNode);
                  }
                targetNode.uiDrop(TreeImpl.this, sourceNode, action, -1,
                    false);

                return true;
              }
            // Dropping a node on itself is refused.
            if (targetNode == sourceNode)
              {
                // TODO could make it "before" it as a sibling?
                return false;
              }

            // If we have problems with the paste or move operation
            // reset the tree back to the original selection
            boolean newRoot = false;
            BaseNode oldSelectedNode = getSelectedNode();
            try
              {
                int position = 0;
                BaseNode parentNode = null;
                int location = getCurrentLocation();

                // If in on only mode, processing only happens if it's on top
                // of another item.
                if (TreeImpl.this._onlyOn
                    && location != LOCATION_ON)
                  {
                    return false;
                  }
                // ON drops into the target at position 0; AFTER drops at the front of the target's
                // children if it has any, else into its parent with position -1; BEFORE drops into
                // the parent at the target's index, or flags a new root when the target has no
                // parent.
                switch (location)
                  {
                    case LOCATION_ON:
                      break;
                    case LOCATION_AFTER:
                    {
                      // If the target has children, drop it at the front
                      // of its children
                      if (getCp().getNodesChildCount(targetNode) > 0)
                        {
                          position = 0;
                          break;
                        }
                      parentNode = targetNode.getParentBaseNode();
                      position = -1;
                      targetNode = parentNode;
                      break;
                    }
                    case LOCATION_BEFORE:
                    {
                      parentNode = targetNode.getParentBaseNode();
                      if (parentNode != null)
                        {
                          position = parentNode.getIndex(targetNode);
                          targetNode = parentNode;
                        }
                      else
                        {
                          newRoot = true;
                        }
                      break;
                    }
                    default:
                      Util.impossible("Invalid location for drop "
                          + location);
                  }

                // AFTER on a childless node with no parent leaves no receiving node.
                if (targetNode == null)
                  {
                    return false;
                  }

                // Make sure the target node is selected in the UI
                // so functions like properties use the tree values.
                if (targetNode != getSelectedNode())
                  {
                    userSelectNode(targetNode);
                  }
                if (_log.isDebugEnabled())
                  {
                    _log.debug("Drop: ["
                        + targetNode.getEditor().actionToString(action)
                        + "] " + sourceNode + " on : " + targetNode
                        + " at: " + position + " loc: "
                        + locationToString(location));
                  }
                targetNode.uiDrop(TreeImpl.this, sourceNode, action,
                    position, newRoot);
                return true;
              }
            catch (final Exception ex)
              {
                // Restores the selection from before the drop, then rethrows to the handlers
                // below.
                selectNode(oldSelectedNode);
                throw ex;
              }
          }
        catch (PasteException ex)
          {
            // Paste errors are shown only when flagged for the user; either way the drop is
            // reported as failed.
            if (ex.isShowUser())
              {
                _editor.showError(ex);
              }
            else
              {
                _log.debug("Exception on paste: " + targetNode, ex);
              }
            return false;
          }
        catch (Exception ex)
          {
            Util.impossible("Problem handling drop", ex);
          }

        return false;
      }

      // Any drop of the local selection type is accepted here; whether it can be carried out is
      // decided in performDrop and uiDrop.
      @Override
      public boolean validateDrop(Object target, int op, TransferData type)
      {
        if (LocalSelectionTransfer.getTransfer().isSupportedType(type))
          {
            return true;
          }

        return false;
      }
    };

    _treeViewer.addDropSupport(_dndOperations, _xferTypes, va);
  }

  /**
   * After the base class changes the flag, every item is collapsed through displaySyncExec.
   */
  @Override
  public void setShowDeletedNodes(boolean show)
  {
    super.setShowDeletedNodes(show);

    _editor.displaySyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        _treeViewer.collapseAll();
      }
    });
  }

  @Override
  public Tree getSwtTree()
  {
    return _swtTree;
  }

  @Override
  public Composite getControl()
  {
    return _swtTree;
  }

  @Override
  public boolean isControlOkToUse()
  {
    return !getControl().isDisposed();
  }

  public void setLayoutData(Object ld)
  {
    _swtTree.setLayoutData(ld);
  }

  /**
   * Drops node references only; the SWT tree is not disposed here.
   */
  public void dispose()
  {
    _mainNode = null;
    _currentNode = null;
  }

  public List getNodeSelectListenerList()
  {
    return _selectionListeners;
  }

  public void clearNodeSelectListeners()
  {
    _selectionListeners = new ArrayList();
    scrollListeners = new ArrayList();
  }

  public void addNodeSelectListener(NodeSelectListener listener)
  {
    _selectionListeners.add(listener);
  }

  public void removeNodeSelectListener(NodeSelectListener listener)
  {
    _selectionListeners.remove(listener);
  }

  @Override
  public void addScrollListener(NodeScrollListener listener)
  {
    scrollListeners.add(listener);
  }

  @Override
  public void removeScrollListener(NodeScrollListener listener)
  {
    scrollListeners.remove(listener);
  }

  /**
   * Returns the item below in display order, passing only through expanded items: the first child
   * if expanded, else the next sibling of the item or of its nearest ancestor that has one; null
   * after the last item. Example: for the last child C of expanded B, where B is followed by D
   * under A, the result is D.
   */
  @Override
  public TreeItem nextItem(TreeItem item)
  {
    if (item == null)
      {
        return null;
      }
    if (item.getExpanded()
        && item.getItemCount() > 0)
      {
        return item.getItem(0);
      }
    TreeItem childItem = item;
    TreeItem parentItem = childItem.getParentItem();
    int index, count;

    index = parentItem == null ? _swtTree.indexOf(childItem) : parentItem
        .indexOf(childItem);
    count = parentItem == null ? _swtTree.getItemCount() : parentItem
        .getItemCount();
    // Climbs while the current item is the last among its siblings.
    while (index + 1 >= count)
      {
        if (parentItem == null)
          {
            return null;
          }
        childItem = parentItem;
        parentItem = childItem.getParentItem();

        index = parentItem == null ? _swtTree.indexOf(childItem)
            : parentItem.indexOf(childItem);
        count = parentItem == null ? _swtTree.getItemCount() : parentItem
            .getItemCount();
      }

    return parentItem == null ? _swtTree.getItem(index + 1) : parentItem
        .getItem(index + 1);
  }

  /**
   * Returns the item above in display order: the parent for a first child (null for the first
   * top-level item), else the deepest last descendant of the previous sibling, following only
   * expanded items.
   */
  @Override
  public TreeItem previousItem(TreeItem item)
  {
    if (item == null)
      {
        return null;
      }

    TreeItem childItem = item;
    TreeItem parentItem = childItem.getParentItem();
    int index = parentItem == null ? _swtTree.indexOf(childItem) : parentItem
        .indexOf(childItem);
    if (index == 0)
      {
        return parentItem;
      }
    TreeItem prevItem = parentItem == null ? _swtTree.getItem(index - 1)
        : parentItem.getItem(index - 1);
    int count = prevItem.getItemCount();

    while (count > 0
        && prevItem.getExpanded())
      {
        prevItem = prevItem.getItem(count - 1);
        count = prevItem.getItemCount();
      }
    return prevItem;
  }

  /**
   * Collects the nodes of items whose top edge lies within the client area, walking from the top
   * item with nextItem and stopping at the first item below it.
   */
  @Override
  public List getVisibleItems()
  {
    List items = new ArrayList();

    int lowerY = _swtTree.getClientArea().y;
    int upperY = lowerY + _swtTree.getClientArea().height;

    for (TreeItem item = _swtTree.getTopItem(); item != null; item = nextItem(item))
      {
        // Find all the items that are visible
        Rectangle itemRect = item.getBounds();
        if (itemRect.y > upperY)
          {
            break;
          }
        if (itemRect.y >= lowerY)
          {
            items.add(item.getData());
          }
      }
    return items;
  }

  /**
   * Collects the nodes of every item reachable from the top item through expanded items; items
   * scrolled above the top item are not included.
   */
  @Override
  public List getAllItems()
  {
    List items = new ArrayList();

    for (TreeItem item = _swtTree.getTopItem(); item != null; item = nextItem(item))
      {
        items.add(item.getData());
      }
    return items;
  }

  /**
   * Tells each visible-change listener that the set of shown items may have changed.
   */
  protected void fireVisibleChanged()
  {
    if (_visibleChangeListeners == null)
      {
        return;
      }
    for (int i = 0, len = _visibleChangeListeners.size(); i < len; i++)
      {
        final VisibleChangeListener vcl = (VisibleChangeListener)_visibleChangeListeners
            .get(i);
        vcl.itemsChanged(this);
      }
  }

  /**
   * Keeps one SWT listener on Expand and Collapse while visible-change listeners exist, and
   * unhooks it once the list is null.
   */
  protected void setupVisibleChangeListener()
  {
    if (_visibleChangeListeners != null)
      {
        // One hook serves all the listeners
        if (_treeVisibilityEventListener != null)
          {
            return;
          }
        _treeVisibilityEventListener = new Listener()
        {
          @Override
          public void handleEvent(Event event)
          {
            fireVisibleChanged();
          }
        };
        _swtTree.addListener(SWT.Collapse, _treeVisibilityEventListener);
        _swtTree.addListener(SWT.Expand, _treeVisibilityEventListener);
      }
    else
      {
        _swtTree.removeListener(SWT.Collapse, _treeVisibilityEventListener);
        _swtTree.removeListener(SWT.Expand, _treeVisibilityEventListener);
        _treeVisibilityEventListener = null;
      }
  }

  @Override
  public void addVisibleChangeListener(VisibleChangeListener listener)
  {
    if (_visibleChangeListeners == null)
      {
        _visibleChangeListeners = new ArrayList();
      }

    _visibleChangeListeners.add(listener);
    setupVisibleChangeListener();
  }

  @Override
  public void removeVisibleChangeListener(VisibleChangeListener listener)
  {
    if (_visibleChangeListeners == null)
      {
        return;
      }

    _visibleChangeListeners.remove(listener);

    // An emptied list becomes null, which makes setupVisibleChangeListener unhook the tree
    // listener.
    if (_visibleChangeListeners.size() == 0)
      {
        _visibleChangeListeners = null;
      }

    setupVisibleChangeListener();
  }

  public void unselect()
  {
    selectNode(null);
  }

  public void setEnabled(boolean enabled)
  {
    _swtTree.setEnabled(enabled);
  }

  public boolean isExpanded(BaseNode node)
  {
    return _treeViewer.getExpandedState(node);
  }

  /**
   * userSelect tells listeners whether the selection came from the user.
   */
  private void notifyListeners(BaseNode node, boolean userSelect)
  {
    for (int i = 0, len = _selectionListeners.size(); i < len; i++)
      {
        NodeSelectListener l = (NodeSelectListener)_selectionListeners
            .get(i);
        l.selectionChanged(this, node, userSelect);
      }
  }

  /**
   * The SWT event is not passed on; listeners only learn that the tree scrolled.
   */
  private void fireScrollListeners(Event event)
  {
    for (int i = 0, len = scrollListeners.size(); i < len; i++)
      {
        NodeScrollListener l = (NodeScrollListener)scrollListeners.get(i);
        l.scrollHappened(this);
      }
  }

  @Override
  public void reveal(BaseNode node, boolean select)
  {
    revealInternal(node, select, 0);
  }

  /**
   * Queues a reveal of the node on the display, retrying when the item still sits near the top;
   * count is the retry number, and values above 3 stop, so at most four attempts run.
   */
  protected void revealInternal(final BaseNode node, final boolean select,
      final int count)
  {
    // Give up after a few retries
    if (count > 3)
      {
        return;
      }
    // Ignore things that have already been queued
    final int incarnation = _revealIncarnation++;

    if (_log.isDebugEnabled())
      {
        _log.debug("******* START REVEAL: " + TreeImpl.this + " count: "
            + count + " node: " + node + " inc: " + incarnation);
      }

    _editor.displayAsyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        if (_treeViewer.getTree().isDisposed())
          {
            return;
          }
        if (_log.isDebugEnabled())
          {
            _log.debug("Async reveal execution: " + TreeImpl.this
                + " count: " + count
                + " node: " + node + " local incarnation: "
                + incarnation + " current: "
                + _revealIncarnation);
          }
        // Once a newer reveal is queued the counter has moved on, so this older one is dropped.
        // Example: reveals stamped 5 and 6 leave the counter at 7; the one stamped 5 sees 5 != 6
        // and skips.
        if (incarnation != _revealIncarnation - 1)
          {
            _log.debug("SKIPPING - stale");
            return;
          }

        // The OSX implementation doesn't do any of this automatically
        // so just do it.
        if (SystemUtils.IS_OS_MAC_OSX)
          {
            BaseNode parentNode = node.getParentBaseNode();
            if (parentNode != null)
              {
                parentNode.uiExpand(TreeImpl.this, 1);
              }
          }
        _treeViewer.reveal(node);

        // If no item exists yet, the node's path from the root is expanded and the lookup tried
        // once more, using the visible path when _showOnlyVisible is set.
        TreeItem treeItem = (TreeItem)_treeViewer.testFindItem(node);
        if (treeItem == null)
          {
            // Expand the path to the node so we can see the item
            TreePath path;
            if (_showOnlyVisible)
              {
                path = new TreePath(node.getVisibleTreePathToRoot()
                    .getPath());
              }
            else
              {
                path = new TreePath(node.getTreePathToRoot().getPath());
              }
            _treeViewer.expandToLevel(path, 1);
            // Try again
            treeItem = (TreeItem)_treeViewer.testFindItem(node);
            if (treeItem == null)
              {
                // Fail
                return;
              }
          }
        Rectangle bounds = treeItem.getBounds();

        // If the item is at the very top but is not the top node,
        // the reveal may not have completed, so try again.
        if (bounds.y < 10 && !isTopNode(node))
          {
            // Pending events are processed before retrying on the display with count + 1,
            // selecting first if asked.
            GuiUtils.processEvents();

            _editor.displayAsyncExec(new Runnable()
            {
              @Override
              public void run()
              {
                if (select)
                  {
                    _treeViewer.setSelection(new StructuredSelection(node),
                        false);
                  }
                revealInternal(node, select, count + 1);
              }
            });
            return;
          }

        if (select)
          {
            _treeViewer.setSelection(new StructuredSelection(node), false);
          }

        // Visible-change listeners are told only after a reveal completes.
        fireVisibleChanged();
      }

    });

  }

  /**
   * True for the root, or for the first child of a root that is not shown; such an item sits at
   * the top, so a small y does not mean the reveal is incomplete.
   */
  private boolean isTopNode(BaseNode node)
  {
    if (node.isRoot())
      {
        return true;
      }
    if (node.getParentBaseNode().isRoot()
        && !isRootVisible()
        && node.getParentBaseNode().getIndex(node) == 0)
      {
        return true;
      }
    return false;
  }

  /**
   * Sets the viewer selection with _inSelectNode raised, so the viewer's selection listener and
   * the mouse-up handler ignore it; a non-empty selection also queues a reveal that selects the
   * node.
   */
  private void protectedSetSelection(IStructuredSelection sel, boolean reveal)
  {
    _inSelectNode = true;
    boolean doReveal = !sel.isEmpty() && reveal;
    try
      {
        // protect revealing from size change
        if (doReveal)
          {
            _handlingSizeChange++;
            reveal((BaseNode)sel.getFirstElement(), true);
          }
        // The viewer does not scroll here; the queued reveal does that.
        _treeViewer.setSelection(sel, false);
      }
    finally
      {
        if (doReveal)
          {
            _handlingSizeChange--;
          }
        // Cleared in finally so an exception from the viewer cannot leave later selections
        // ignored.
        _inSelectNode = false;
      }
  }

  /**
   * Select the node in the Tree.
   * 
   * Option bits: 0x1 don't notify the node, 0x2 user selection (also takes
   * the focus unless 0x4 or 0x8 is set), 0x4 don't select the node in the
   * tree, 0x8 don't take the focus, 0x10 don't notify the selection
   * listeners.
   */
  private void selectNode(final BaseNode node, final int options,
      final boolean sync)
  {
    _editor.displayExec(new Runnable()
    {
      @Override
      public void run()
      {
        // A null node clears the selection; focus, node notification and the selection check are
        // skipped.
        if (node == null)
          {
            protectedSetSelection(StructuredSelection.EMPTY, true);
            if ((options & 0x10) == 0)
              {
                notifyListeners(null, (options & 2) != 0);
              }
            return;
          }
        // This is the first thing so the result that occurs from notify
        // listeners gets the proper focus
        if ((options & 2) != 0
            && (options & 4) == 0
            && (options & 8) == 0)
          {
            _swtTree.forceFocus();
          }

        if (_log.isDebugEnabled())
          {
            _log.debug("selecting node tree: " + TreeImpl.this
                + " node: " + node + " options: "
                + selectOptionsToString(options));
          }
        // With 0x4 the viewer is left as it is, as when the user already selected the node.
        if ((options & 4) == 0)
          {
            protectedSetSelection(new StructuredSelection(node), true);
          }
        // A selection listener may have selected a different node,
        // so check that the desired one was the one selected.
        if (getSelectedNode() == node
        // Special case order is different
            || node == _rootNode
            // Special case no visible rootnode
            || (node != null && node.getBaseTypeNode().isInvisible()))
          {
            // Example: options 17 (0x1 | 0x10), used after key filtering, reselects the node in
            // the tree but notifies neither the listeners nor the node.
            if ((options & 0x10) == 0)
              {
                notifyListeners(node, (options & 2) != 0);
              }
            if ((options & 1) == 0)
              {
                node.uiSelect(TreeImpl.this);

              }
          }
        else
          {
            if (_log.isDebugEnabled())
              {
                _log.debug("getSelectedNode(): node selected in tree: "
                    + getSelectedNode()
                    + " !=  node requested: "
                    + node);
              }
          }
      }
    }, sync);
  }

  /**
   * Runs with sync set to true.
   */
  @Override
  public void selectNode(BaseNode node, int options)
  {
    selectNode(node, options, true);
  }

  public BaseNode getMainNode()
  {
    return _mainNode;
  }

  public void setMainNode(BaseNode mainNode)
  {
    _mainNode = mainNode;
  }

  /**
   * Expands the whole tree from the root through expandNode, so each node's uiExpand runs.
   */
  public void expandAll()
  {
    if (_rootNode != null)
      {
        expandNodeAndChildren(_rootNode);
      }
  }

  /**
   * Expands down to the given depth below the root; see expandNodeAndChildren for how levels are
   * counted.
   */
  public void expandToLevel(int level)
  {
    if (_rootNode != null)
      {
        expandNodeAndChildren(_rootNode, 0, level);
      }
  }

  @Override
  public void expandNodeAndChildren(BaseNode node)
  {
    expandNodeAndChildren(node, 0, AbstractTreeViewer.ALL_LEVELS);
  }

  /**
   * Expands the node, then recurses into each child with level + 1, under a wait cursor and
   * deferred-save mode; a cancelled progress monitor stops the walk before the next child.
   * Example: expandToLevel(1) expands the root (level 0) and its children (level 1); grandchildren
   * at level 2 return at once.
   */
  private void expandNodeAndChildren(final BaseNode node, final int level,
      final int maxLevel)
  {

    // level counts from 0 at the start node, so expandToLevel(1) reaches its children
    if (maxLevel != AbstractTreeViewer.ALL_LEVELS
        && level > maxLevel)
      {
        return;
      }

    node.getEditor().showWaitCursorWhileProgress(new Runnable()
    {
      @Override
      public void run()
      {
        try
          {
            // Each nested call starts and ends its own deferred-save mode, and the finally block
            // ends it even when cancelled or failing.
            _editor.getRuntime().startDeferredSaveMode(0);
            LabelAndContentProviderImpl cp = getCp();
            expandNode(node);
            // Children are read through the content provider after the node is expanded.
            int len = cp.getNodesChildCount(node);
            for (int i = 0; i < len; i++)
              {
                BaseNode childNode = cp.getNodesChildAt(node, i);
                if (node.getEditor().getModalProgressMonitor().isCanceled())
                  {
                    return;
                  }
                expandNodeAndChildren(childNode, level + 1, maxLevel);
              }
          }
        finally
          {
            _editor.getRuntime().endDeferredSaveMode(
                _editor.getModalProgressMonitor());
          }
      }
    }, NLS.bind(Messages.TreeImpl_ExpandingSpace, node.getName()),
        16);
  }

  /**
   * Expand all the nodes that are above the stop classes
   */
  public void expandToAbove(Class stopClass)
  {
    if (_rootNode != null)
      {
        expandNodeAndChildrenStop(_rootNode, stopClass, 0);
      }
  }

  /**
   * Walks depth first, children before parent: a child of stopClass is not descended into, and a
   * node with such a direct child stays unexpanded, while every other node is expanded. A null
   * stopClass expands everything. Example: a root with children A (of stopClass) and B processes
   * B's subtree but leaves the root collapsed.
   */
  public void expandNodeAndChildrenStop(BaseNode node, Class stopClass,
      int level)
  {
    LabelAndContentProviderImpl cp = getCp();

    boolean doExpand = true;
    int len = cp.getNodesChildCount(node);
    for (int i = 0; i < len; i++)
      {
        BaseNode childNode = cp.getNodesChildAt(node, i);
        if (stopClass != null
            && stopClass.isAssignableFrom(childNode.getClass()))
          {
            doExpand = false;
          }
        else
          {
            expandNodeAndChildrenStop(childNode, stopClass, level + 1);
          }
      }
    if (doExpand)
      {
        expandNode(node);
      }
  }

  /**
   * Does nothing for a node already expanded; otherwise expands it, lets the node fill in children
   * through uiExpand, and tells visible-change listeners.
   */
  @Override
  public void expandNode(final BaseNode node)
  {
    _editor.displaySyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        if (!_treeViewer.getExpandedState(node))
          {

            _treeViewer.setExpandedState(node, true);

            // Update everything that needs to be updated on expand
            node.uiExpand(TreeImpl.this, 1);
            fireVisibleChanged();
          }
      }
    });
  }

  /**
   * Collapses without checking the current state; listeners are told each time.
   */
  public void collapseNode(final BaseNode node)
  {
    _editor.displaySyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        _treeViewer.setExpandedState(node, false);
        fireVisibleChanged();
      }
    });
  }

  public void setTreePopupType(BaseTypeNode nodeType)
  {
    _treePopupType = nodeType;
  }

  @Override
  public BaseTypeNode getTreePopupType()
  {
    return _treePopupType;
  }

  @Override
  public BaseNode getTreePasteNode()
  {
    return _treePasteNode;
  }

  public void setTreePasteNode(BaseNode node)
  {
    _treePasteNode = node;
  }

  /**
   * Detaches this tree from the node and, recursively, from each child the content provider lists;
   * addListenerTo below is its mirror.
   */
  @Override
  public void removeListenerFrom(BaseNode node)
  {
    node.removeListener(this);
    for (Iterator i = getCp().getNodesChildren(node); i.hasNext();)
      {
        BaseNode child = (BaseNode)i.next();
        removeListenerFrom(child);
      }
  }

  @Override
  public void addListenerTo(BaseNode node)
  {
    node.addListener(this);
    for (Iterator i = getCp().getNodesChildren(node); i.hasNext();)
      {
        BaseNode child = (BaseNode)i.next();
        addListenerTo(child);
      }
  }

  /**
   * Called when a node changes: refreshes its item on the display thread, except while the input
   * is being set.
   */
  @Override
  public void change(final BaseNode node)
  {
    if (_log.isDebugEnabled())
      {
        _log.debug("change: " + node);
      }

    _editor.displaySyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        // No updating of the tree while its input is being set
        if (!_settingInput)
          {
            // A busy viewer skips the item update, but visible-change listeners are still told.
            if (!_treeViewer.isBusy())
              {
                _treeViewer.update(node, null);
              }
            fireVisibleChanged();
          }
      }
    });
  }

  @Override
  public GuiAppEditor getEditor()
  {
    return _editor;
  }

  /**
   * True when a node is being named and its name is null, empty or only whitespace.
   */
  public boolean hasInvalidEditingNode()
  {
    if (_editingNode != null)
      {
        String name = _editingNode.getName();
        if (name == null || name.trim().isEmpty())
          {
            return true;
          }
      }
    return false;
  }

  /**
   * Shows the empty-name error for the editing node; if the user cancels, the node is deleted and
   * true is returned, otherwise editing restarts on it and false is returned.
   */
  public boolean warnOnInvalidEditingNode()
  {
    BaseNode invalidEditingNode = _editingNode;

    // this is needed to protect from the check for null in the startNodeNameEditing
    _editQueued = true;
    InvalidNameException invalidNameException = new InvalidNameException(
        com.valtano.base.Messages.BaseNodeImpl_NameEmpty,
        InvalidNameException.EMPTY);

    boolean cancel = cancelNodeCreation(invalidEditingNode, invalidNameException);
    if (cancel)
      {
        _editingNode.nodeDelete();
        _editingNode = null;
        _editQueued = false;
        return true;
      }

    _editQueued = false;

    // The user has been warned, restore the name editing
    startNodeNameEditing(invalidEditingNode);
    return false;
  }
}
