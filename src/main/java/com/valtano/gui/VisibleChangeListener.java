package com.valtano.gui;

import com.valtano.base.IBaseTree;

/**
 * Listener called when the visibility of elements of the tree changes.
 */
public interface VisibleChangeListener
{
  public void itemsChanged(IBaseTree tree);
}
