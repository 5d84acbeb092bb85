/*
 * A StructuredSelection that also carries the IBaseTree it came from, so a receiver can tell which
 * tree supplied the elements; the tree can be replaced after construction.
 */
package com.valtano.gui;

import com.valtano.base.IBaseTree;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection that also holds the tree providing it
 */
public class TreeAndNodeSelection extends StructuredSelection
{
  protected IBaseTree _tree;

  public TreeAndNodeSelection(Object[] elements, IBaseTree tree)
  {
    super(elements);
    _tree = tree;
  }

  public TreeAndNodeSelection(Object element, IBaseTree tree)
  {
    super(element);
    _tree = tree;
  }

  public void setTree(IBaseTree tree)
  {
    _tree = tree;
  }

  public IBaseTree getTree()
  {
    return _tree;
  }
}
