/*
 * Lets an Eclipse tree viewer walk and draw BaseNode objects. Each of the four methods casts its
 * argument to BaseNode and asks it for its children, parent, name or type icon. No per-node state
 * is kept, so the single shared instance can serve every node.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The Workbench Adapter makes BaseNodes work in an Eclipse Tree Viewer
 * 
 * 
 */
public class BaseNodeWorkbenchAdapter implements IWorkbenchAdapter
{
  public static BaseNodeWorkbenchAdapter _instance = new BaseNodeWorkbenchAdapter();

  /**
   * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
   */
  public Object[] getChildren(Object o)
  {
    BaseNode baseNode = (BaseNode)o;
    return baseNode.childrenArray();
  }

  /**
   * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
   */
  public ImageDescriptor getImageDescriptor(Object object)
  {
    BaseNode node = (BaseNode)object;
    // The image comes from the node's type handler, not from the node, so nodes of one type share
    // an icon. A handler that is not a BaseTypeNodeGuiHandler fails the cast.
    BaseTypeNodeGuiHandler gh = (BaseTypeNodeGuiHandler)node.getBaseTypeNode()
        .getGuiHandler();
    return ImageDescriptor.createFromImage(gh.getIcon());
  }

  /**
   * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
   */
  public String getLabel(Object o)
  {
    BaseNode node = (BaseNode)o;
    return node.getName();
  }

  /**
   * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
   */
  public Object getParent(Object o)
  {
    BaseNode baseNode = (BaseNode)o;
    return baseNode.getParentBaseNode();
  }
}
