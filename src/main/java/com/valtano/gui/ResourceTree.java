/*
 * Shows the resources under a base resource in a filterable, multi-select JFace tree, sorted by
 * ResourceComparator, with a context menu built for the selected resource's type and a drag source
 * that carries the current selection. The constructor builds the FilteredTree, configures its
 * viewer and sets the input, then fills in the transfer types and operations before setupPopup and
 * setupDragDrop run, because those two read _swtTree, _xferTypes and _dndOperations. Each time a
 * filter refresh job finishes, the registered ResourceTreeListeners are told its result status.
 * Dragging moves the selection through the shared LocalSelectionTransfer: dragStart stores it and
 * dragSetData hands it out.
 */
package com.valtano.gui;

import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.util.Util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceTree
{
  private static final Logger _log = LoggerFactory
      .getLogger(ResourceTree.class);

  /**
   * The filtered tree that contains the actual tree
   */
  protected FilteredTree        _filteredTree;

  /**
   * The tree itself
   */
  protected TreeViewer          _treeViewer;

  /**
   * The SWT version
   */
  protected Tree                _swtTree;

  /**
   * The node being dragged
   */
  protected IResource           _draggingNode;

  /** Transfer types used for D&D. */
  protected Transfer[]          _xferTypes;

  /**
   * Bitmask of DND operations offered by the drag source; the constructor sets it to move or copy
   * before setupDragDrop passes it to addDragSupport.
   */
  protected int                 _dndOperations;

  /** The popup menu applied to the tree */
  protected IMenuManager        _popup;

  /** The name of the tree */
  protected String              _name;

  /**
   * Supplies the part actions and the runtime that the popup listener uses to find the selected
   * resource's type.
   */
  protected GuiAppEditor        _editor;

  protected IViewPart           _viewPart;

  /**
   * Receives onFilteringDone calls from the refresh job hook; only ResourceTreeListeners are
   * added, which the cast in notifyListenersOnFilteringDone relies on.
   */
  protected ListenerList        listeners = new ListenerList();

  public ResourceTree(IViewPart viewPart, Composite parent, GuiAppEditor editor,
      String name, IResource baseNode, ITreeContentProvider cp,
      ILabelProvider lp, int swtTreeOptions, PatternFilter patternFilter)
  {
    if (name == null)
      Util.impossible("name must be provided");

    _name = name;
    _editor = editor;
    _viewPart = viewPart;

    if (patternFilter == null)
      patternFilter = new PatternFilter();

    // SWT.MULTI is ORed into the caller's options, so multi-selection is on whatever they pass;
    // the popup still looks only at the first selected element.
    _filteredTree = new FilteredTree(parent,
        swtTreeOptions | SWT.MULTI, patternFilter, true)
    {
      // The refresh job is the one the FilteredTree runs after the filter text changes, so hooking
      // it here is what lets listeners learn when filtering has finished.
      @Override
      protected WorkbenchJob doCreateRefreshJob()
      {
        WorkbenchJob refreshJob = super.doCreateRefreshJob();
        refreshJob.addJobChangeListener(new JobChangeAdapter()
        {
          @Override
          public void done(IJobChangeEvent event)
          {
            // done is called when the job completes, whether it succeeded or was cancelled, and
            // event.getResult() passes on that outcome.
            notifyListenersOnFilteringDone(event.getResult());
          }
        });

        return refreshJob;
      }
    };
    _treeViewer = _filteredTree.getViewer();

    _treeViewer.setLabelProvider(lp);
    _treeViewer.setContentProvider(cp);
    _treeViewer.setComparator(new ResourceComparator());
    // With hash lookup the viewer finds tree items by the elements' equals and hashCode, so the
    // content provider's elements must implement both consistently.
    _treeViewer.setUseHashlookup(true);

    // Set after the providers so the content provider and label provider are already in place when
    // the viewer first reads the base node.
    _treeViewer.setInput(baseNode);

    _swtTree = _treeViewer.getTree();

    _xferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
    _dndOperations = DND.DROP_MOVE | DND.DROP_COPY;

    setupPopup();
    setupDragDrop();
  }

  public void addListener(ResourceTreeListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(ResourceTreeListener listener)
  {
    listeners.remove(listener);
  }

  protected void notifyListenersOnFilteringDone(IStatus status)
  {
    // getListeners returns an array copy, so a listener removed during this loop is still called
    // in this round.
    for (Object l : listeners.getListeners())
    {
      ((ResourceTreeListener)l).onFilteringDone(status);
    }
  }

  public IMenuManager getPopupMenu()
  {
    return _popup;
  }

  /**
   * Maps DND.DROP_COPY to the COPY and DND.DROP_MOVE to the MOVE transfer action; any other
   * operation is reported as impossible and gives -1.
   */
  public int operationToTransferAction(int operation)
  {
    // For example, a drag with DND.DROP_COPY gives BaseNodeImpl.COPY; DND.DROP_LINK falls to the
    // default branch and gives -1.
    switch (operation)
    {
    case DND.DROP_COPY:
      return BaseNodeImpl.COPY;
    case DND.DROP_MOVE:
      return BaseNodeImpl.MOVE;
    default:
      Util.impossible("Unsupported operation: " + operation);
      return -1;
    }
  }

  protected void setupPopup()
  {
    _popup = new MenuManager();
    _swtTree.setMenu(((MenuManager)_popup).createContextMenu(_swtTree));
    // Because the menu is emptied before each showing, menuAboutToShow has to rebuild its whole
    // content every time.
    _popup.setRemoveAllWhenShown(true);
    _popup.addMenuListener(new IMenuListener()
    {
      public void menuAboutToShow(IMenuManager manager)
      {
        // Part actions are set up for this view part before the type handler adds its items, so
        // those items work on this view.
        _editor.getPartActions().setupActions(_viewPart);
        // Initialize the menu to what is necessary for the selected
        // element
        IStructuredSelection sel = (IStructuredSelection)_treeViewer
            .getSelection();
        IResource node = ResourceHelper.getResourceFromSelection(sel
            .getFirstElement());
        // With no resource, or a resource with no registered type, this listener adds nothing and
        // the menu is left empty.
        if (node != null)
        {
          BaseTypeNode typeNode = _editor.getRuntime().getResourceType(node);
          if (typeNode != null)
          {
            // The cast assumes every type node's handler is a GuiHandler.
            GuiHandler guiHandler = (GuiHandler)typeNode.getGuiHandler();
            guiHandler.initPopup(_popup, false);
          }
        }

      }
    });
  }

  protected void setupDragDrop()
  {
    DragSourceListener sl = new DragSourceListener()
    {
      // Put the current selection in the selection transfer
      public void dragStart(DragSourceEvent event)
      {
        // The selection is stored in the shared LocalSelectionTransfer so a drop target can read
        // it without any serialization.
        IStructuredSelection sel = (IStructuredSelection)_treeViewer
            .getSelection();
        LocalSelectionTransfer.getTransfer().setSelection(sel);
        // The drag is always allowed, even when nothing is selected.
        event.doit = true;
        _log.debug("drag start: doit: " + event.doit + " dataType: "
            + event.dataType);
      }

      public void dragSetData(DragSourceEvent event)
      {
        ISelection selection = LocalSelectionTransfer.getTransfer()
            .getSelection();
        // Only supply the data if we explicitly support that type
        if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType))
          event.data = selection;
        _log.debug("dragSetData: node: " + event.data + " data Type: "
            + event.dataType);
      }

      public void dragFinished(DragSourceEvent event)
      {
      }
    };

    _treeViewer.addDragSupport(_dndOperations, _xferTypes, sl);

  }

  public Tree getSwtTree()
  {
    return _swtTree;
  }

  public TreeViewer getTreeViewer()
  {
    return _treeViewer;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public void setLayoutData(Object ld)
  {
    _filteredTree.setLayoutData(ld);
  }

  /**
   * Disposes the filtered tree with the tree in it, and nulls the references after disposing so a
   * second dispose call does nothing.
   */
  public void dispose()
  {
    if (_filteredTree != null)
      _filteredTree.dispose();

    _filteredTree = null;
    _treeViewer = null;
    _swtTree = null;
  }
}
