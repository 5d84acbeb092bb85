/*
 * Extends ITreeInternal with the SWT and JFace side of a tree. It exposes the tree's viewer,
 * widget and control, its drag-and-drop operations and transfer types, its popup menu and
 * selection, stepping between items, listeners for visibility and scroll changes, and its
 * GuiAppEditor.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.ITreeInternal;
import com.valtano.base.NodeScrollListener;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * GUI specific tree
 * 
 *
 */
public interface GuiTree extends ITreeInternal
{

  /**
   * Constant true value that sits alongside setLocationOnlyOn, which switches location-only mode
   * at run time.
   */
  public static final boolean LOC_ONLY_ON = true;
  
  public TreeViewer getTreeViewer();
  
  public void setContentProvider(ITreeContentProvider content);

  public Tree getSwtTree();

  public Composite getControl();

  public boolean isControlOkToUse();

  public int getDndOperations();

  public Transfer[] getXferTypes();

  public MenuManager getPopupMenu();

  public IStructuredSelection getSelection();

  public BaseNode getBaseNodeFromSelection(IStructuredSelection selection);

  public void addVisibleChangeListener(VisibleChangeListener listener);

  public void removeVisibleChangeListener(VisibleChangeListener listener);
  
  public List getVisibleItems();

  public List getAllItems();
  
  /**
   * nextItem and previousItem step from the given TreeItem to its neighbour.
   */
  public TreeItem nextItem(TreeItem item);

  public TreeItem previousItem(TreeItem item);

  public void setLocationOnlyOn(boolean on);
  
  public GuiAppEditor getEditor();
  
  public void removeScrollListener(NodeScrollListener listener);
  public void addScrollListener(NodeScrollListener listener);
  
}
