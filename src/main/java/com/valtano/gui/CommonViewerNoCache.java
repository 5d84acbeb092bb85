/*
 * Rebuilds the navigator viewer's selection from the tree control's selected items on every call,
 * turning each bound item into a tree path.
 */
package com.valtano.gui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Supports getting the correct selection when focus is elsewhere.
 * 
 */
public class CommonViewerNoCache extends CommonViewer
{

  public CommonViewerNoCache(String viewerId, Composite parent, int style)
  {
    super(viewerId, parent, style);
  }

  public ISelection getSelection()
  {

    final Control control = getControl();
    // A missing or disposed control yields an empty selection instead of an exception.
    if (control == null || control.isDisposed())
      {
        return TreeSelection.EMPTY;
      }

    Item[] selection = getSelection(getControl());

    ArrayList list = new ArrayList(selection.length);
    for (int i = 0; i < selection.length; i++)
      {
        Item item = selection[i];
        // Items not yet bound to an element have null data and are skipped. For example, three
        // selected items with one unbound give a two-path selection.
        if (item.getData() != null)
          list.add(getTreePathFromItem(item));
      }
    return new TreeSelection((TreePath[])list.toArray(new TreePath[list.size()]),
        getComparer());
  }
}
