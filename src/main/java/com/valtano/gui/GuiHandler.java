package com.valtano.gui;

import com.valtano.base.BaseGuiHandler;
import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Per-node hook for popup menus, double clicks and label rendering in GUI trees.
 */
public interface GuiHandler extends BaseGuiHandler
{

  // Toggles the use of the standard popup menu items for copying, cutting,
  // pasting and deleting
  public static final boolean STANDARD_ITEMS_PRESENT = true;
  
  /**
   * Called to initialize the popup for a test, as contrasted
   * to user popup requests.
   */
  public void initPopupForTests();
  
  /** 
   * This is overriden to handle double clicks in a different way.
   */
  public void doDoubleClick(IBaseTree baseTree, BaseNode node);
  
  /**
   * Called to allow the app to initialize the pop up
   * with it's various commands and menus.
   */
  public void initPopup(IMenuManager popup, boolean clicedOnNode);
  
  /**
   * Called to allow the app to initialize the pop up
   * with it's various commands and menus.  This one
   * is called when have node presentation view type trees.
   */
  public void initPopup(IMenuManager popup, GuiTree editorTree, boolean clicedOnNode);
    
  /**
   * Allow class specific images.
   */
  public Image getIcon();
  
  /** 
   * To allow for differences in rendering for hierarchical
   * vs category, the renderer must be called.
   */
  public Image getLabelIcon(BaseNode labelItem);
  /**
   * Font and colors for the node's label, used next to getLabelIcon when the tree is drawn.
   */
  public Font getLabelFont(BaseNode item);
  public Color getLabelForegroundColor(BaseNode item);
  public Color getLabelBackgroundColor(BaseNode item);

  /**
   * Returns the raw icon for use by the business model renderer.
   */
  public Image getRawIcon();
  
}
