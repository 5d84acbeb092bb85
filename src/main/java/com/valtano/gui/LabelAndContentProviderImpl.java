/*
 * Supplies both the tree structure and the labels for a navigator whose elements are BaseNode
 * objects, falling back to workbench defaults for any other element. Children come from each node,
 * optionally including deleted ones, and are narrowed by a per-node filter string held by the
 * ITreeInternal. Icons, fonts and colours are delegated to the GuiHandler of each node's
 * BaseTypeNode, while folder items get open or closed icons that follow their expanded state. When
 * the input changes, the provider hooks a tree listener onto the viewer's SWT Tree that swaps
 * folder icons on expand and collapse, and moves the node listener from the old input to the new
 * one. dispose detaches that tree listener and releases the inner workbench label provider.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.HasChildrenToShow;
import com.valtano.base.ITreeInternal;
import com.valtano.gui.extensions.TDMExtensionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link ITreeContentProvider} and {@link ILabelProvider} for rendering
 * {@link BaseNode} trees.
 */
public class LabelAndContentProviderImpl extends BaseWorkbenchContentProvider
              implements ITreeContentProvider, ILabelProvider, IFontProvider,
              IColorProvider
{

   private static final Logger                _log                = LoggerFactory
                                                                         .getLogger(LabelAndContentProviderImpl.class);

   /**
    * Handles labels for elements that are not BaseNode; dispose sets it to null, so the provider
    * must not serve labels after it has been disposed.
    */
   protected WorkbenchLabelProvider           _wbLabelProvider    = new WorkbenchLabelProvider();

   /**
    * When true, every child accessor uses BaseNode's "all" variants, so deleted nodes are listed,
    * and getText marks them with the deleted suffix.
    */
   protected boolean                          _showDeletedNodes;

   /**
    * Source of per-node filters and of listener attachment; while it is null, getChildren does no
    * filtering and inputChanged only does the superclass work.
    */
   protected ITreeInternal                    _tree;

   /**
    * Viewer whose Tree currently carries _treeListener; it is replaced on every inputChanged from
    * an AbstractTreeViewer and is the first place getExpandedState looks.
    */
   private AbstractTreeViewer                 _treeViewer;

   private TreeListener                       _treeListener;

   private DisposeListener                    _disposeListener;

   public boolean getShowDeletedNodes()
   {
      return _showDeletedNodes;
   }

   public void setShowDeletedNodes(boolean showDeletedNodes)
   {
      _showDeletedNodes = showDeletedNodes;
   }

   public LabelAndContentProviderImpl(ITreeInternal tree)
   {
      this();
      _tree = tree;
   }

   /**
    * A provider built this way neither filters nor moves node listeners until setTree supplies a
    * tree.
    */
   public LabelAndContentProviderImpl()
   {

   }

   public ITreeInternal getTree()
   {
      return _tree;
   }

   public void setTree(ITreeInternal tree)
   {
      _tree = tree;
   }

   /**
    * This and the two helpers below pick the all-children or the visible-children form of BaseNode
    * according to _showDeletedNodes, so a count and an index always refer to the same list.
    */
   Iterator getNodesChildren(final BaseNode node)
   {
      if (_showDeletedNodes)
      {
         return node.allChildrenNoExpandCheck();
      }
      else
      {
         return node.childrenNoExpandCheck();
      }
   }

   int getNodesChildCount(final BaseNode node)
   {
      if (_showDeletedNodes)
      {
         return node.getAllChildCount();
      }
      else
      {
         return node.getChildCount();
      }
   }

   BaseNode getNodesChildAt(final BaseNode node, final int idx)
   {
      if (_showDeletedNodes)
      {
         return node.getAllChildAt(idx);
      }
      else
      {
         return node.getChildAt(idx);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers
    * .Viewer, java.lang.Object, java.lang.Object)
    */
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      // The viewer hook is installed before the null-tree check, so folder icons still toggle on
      // expand and collapse when no tree is set.
      if (viewer instanceof AbstractTreeViewer)
      {
         updateListener((AbstractTreeViewer) viewer);
      }

      if (_tree == null)
      {
         super.inputChanged(viewer, oldInput, newInput);
         return;
      }

      // Remove any listener that might have been installed for the old input
      if (oldInput != null)
      {
         // Both inputs are cast to BaseNode, so any other input type fails here; the listener is
         // moved only when the node already reports one.
         if (((BaseNode) oldInput).getListener() != null)
         {

            _tree.removeListenerFrom((BaseNode) oldInput);
         }
      }

      // Add listener to the new input
      if (newInput != null)
      {
         if (((BaseNode) newInput).getListener() != null)
         {
            _tree.addListenerTo((BaseNode) newInput);
         }
      }
   }

   /**
    * Detaches the listeners from the previous viewer's Tree only if that Tree is still alive,
    * because SWT rejects calls on disposed widgets, then builds fresh listeners for the new
    * viewer.
    */
   private void updateListener(AbstractTreeViewer viewer)
   {
      if (_treeViewer != null)
      {
         Tree tree = (Tree) _treeViewer.getControl();
         if (!tree.isDisposed())
         {
            tree.removeTreeListener(_treeListener);
            tree.removeDisposeListener(_disposeListener);
         }
      }

      _treeViewer = viewer;
      final Tree tree = (Tree) _treeViewer.getControl();
      _treeListener = createTreeListener();
      tree.addTreeListener(_treeListener);

      // Removes the listener when the control is disposed, so cleanup does not depend on dispose
      // being called on this provider.
      _disposeListener = new DisposeListener()
         {

            public void widgetDisposed(DisposeEvent e)
            {
               tree.removeTreeListener(_treeListener);
            }
         };
      tree.addDisposeListener(_disposeListener);
   }

   /**
    * Reacts only to items that TDMExtensionManager claims. On expand, a folder item gets the open
    * icon and each child folder item gets the closed icon, since those children have just become
    * visible and are not yet expanded; on collapse, the folder item gets the closed icon.
    */
   private TreeListener createTreeListener()
   {
      return new TreeListener()
         {

            public void treeExpanded(TreeEvent e)
            {
               TreeItem ti = (TreeItem) e.item;
               Object obj = ti.getData();

               if (!TDMExtensionManager.getInstance().isTDMItem(ti))
               {
                  return;
               }

               if (isFolder(obj))
               {
                  // Child icons are updated only when the open icon resolves; with no editor
                  // runtime icon, nothing changes.
                  Image img = getFolderIcon(true);
                  if (img != null)
                  {
                     ti.setImage(img);
                     TreeItem[] items = ti.getItems();
                     for (TreeItem childItem : items)
                     {
                        Object childObj = childItem.getData();
                        if (isFolder(childObj))
                        {
                           img = getFolderIcon(false);
                           if (img != null)
                           {
                              childItem.setImage(img);
                           }
                        }
                     }
                  }
               }
            }

            public void treeCollapsed(TreeEvent e)
            {
               TreeItem ti = (TreeItem) e.item;

               Object obj = ti.getData();

               if (!TDMExtensionManager.getInstance().isTDMItem(ti))
                  return;

               if (!isFolder(obj))
               {
                  return;
               }
               Image img = getFolderIcon(false);
               if (img != null)
               {
                  ti.setImage(img);
               }
            }
         };
   }

   // Returns the node's children, including deleted ones if those are shown.
   protected Object[] getBaseNodeArray(BaseNode parent)
   {
      if (_showDeletedNodes)
      {
         return parent.allChildrenArray();
      }

      return parent.childrenArray();
   }

   /**
    * Overridable hook for the unfiltered children; by default it returns the same array as
    * getBaseNodeArray.
    */
   protected Object[] getBaseNodeChildren(BaseNode parent)
   {
      return getBaseNodeArray(parent);
   }

   // This fetches any filter that might have been set on the node
   protected String getNodeFilter(Object parent)
   {
      if (_tree == null)
      {
         return null;
      }
      return _tree.getNodeFilter(parent);
   }

   /**
    * Filtering keeps a child whose lowercased description or name contains the filter as given.
    * For example, with filter "ord", a child named "Orders" with no description is kept because
    * "orders" contains "ord", and a child with neither a name nor a description is dropped. Every
    * child is cast to BaseNode.
    */
   public Object[] getChildren(Object parent)
   {
      if (parent instanceof BaseNode)
      {
         Object[] children = getBaseNodeChildren((BaseNode) parent);

         String filter = getNodeFilter(parent);
         if (filter == null)
         {
            return children;
         }

         // Apply the filter

         List<Object> newKids = new ArrayList<Object>();
         for (int i = 0; i < children.length; ++i)
         {
            BaseNode bnKid = (BaseNode) children[i];

            String desc = bnKid.getDescription();
            if (desc != null)
            {
               if (desc.toLowerCase().contains(filter))
               {
                  newKids.add(bnKid);
                  // continue stops a child whose description and name both match from being added
                  // twice.
                  continue;
               }
            }

            if (bnKid.getName() != null)
            {
               if (bnKid.getName().toLowerCase().contains(filter))
               {
                  newKids.add(bnKid);
                  continue;
               }
            }
         }

         return newKids.toArray();
      }

      return super.getChildren(parent);
   }

   public Object getParent(Object child)
   {
      if (child instanceof BaseNode)
      {
         return ((BaseNode) child).getParentBaseNode();
      }
      return super.getParent(child);
   }

   /**
    * Relies on HasChildrenToShow instead of the filter, so a node can show an expander yet yield
    * no children once filtered.
    */
   public boolean hasChildren(Object parent)
   {
      if (parent instanceof HasChildrenToShow)
      {
         return ((HasChildrenToShow) parent).hasChildrenToShow();
      }

      return super.hasChildren(parent);
   }

   /**
    * For a BaseNode input, the roots are its filtered children; the input node itself is not
    * shown.
    */
   public Object[] getElements(Object parent)
   {
      if (parent instanceof BaseNode)
      {
         return getChildren(parent);
      }
      return super.getElements(parent);
   }

   /**
    * isFolder is true for every element that is neither an IFile nor a BaseNode, so the workbench
    * provider's image is used only for IFile elements.
    */
   public Image getImage(Object obj)
   {
      if (isFolder(obj))
      {
         return getFolderIcon(obj);
      }

      if (obj instanceof BaseNode)
      {
         BaseNode baseNode = (BaseNode) obj;
         BaseTypeNode baseTypeNode = baseNode.getBaseTypeNode();
         GuiHandler handler = (GuiHandler) baseTypeNode.getGuiHandler();
         if (handler != null)
         {
            return handler.getLabelIcon(baseNode);
         }
         return null;
      }
      return _wbLabelProvider.getImage(obj);
   }

   /**
    * IFile elements are never folders, BaseNode elements follow their type's isFolder, and any
    * other element, such as a project or a workspace folder, counts as a folder.
    */
   private boolean isFolder(Object obj)
   {

      if (obj instanceof IFile)
      {
         return false;
      }

      if (obj instanceof BaseNode)
      {
         BaseNode baseNode = (BaseNode) obj;
         BaseTypeNode baseTypeNode = baseNode.getBaseTypeNode();
         return baseTypeNode.isFolder();
      }
      else
      {
         return true;
      }

   }

   /**
    * Returns null when no GuiAppEditor is active, which leaves the item without an image.
    */
   private Image getFolderIcon(Object obj)
   {
      GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
      if (editor == null)
      {
         return null;
      }

      boolean expanded = getExpandedState(editor, obj);
      return getFolderIcon(expanded);
   }

   /**
    * Looks up the node type registered under FOLDER_OPEN or FOLDER_CLOSE and returns its handler's
    * icon, or null when there is no editor or either the type or its handler is missing.
    */
   private Image getFolderIcon(boolean expanded)
   {
      if (AppEditorHelper.getEditor() == null)
      {
         return null;
      }
      AppRuntime runtime = AppEditorHelper.getEditor().getRuntime();

      String repType = expanded ? "FOLDER_OPEN" : "FOLDER_CLOSE";

      BaseTypeNode folderType = runtime.getNodeTypeManager().getNodeTypeForRepType(
                   repType);
      if (folderType != null)
      {
         GuiHandler guiHandler = (GuiHandler) folderType.getGuiHandler();
         if (guiHandler != null)
         {
            return guiHandler.getIcon();
         }
      }
      return null;
   }

   /**
    * Expanded state is taken from the first source available: this provider's viewer, then the
    * editor's current navigator viewer, then the active part if it is a CommonNavigator.
    * Otherwise, and always for a null element, it is false.
    */
   private boolean getExpandedState(GuiAppEditor editor, Object obj)
   {
      if (obj == null)
         return false;

      if (_treeViewer != null && _treeViewer instanceof AbstractTreeViewer)
      {
         return _treeViewer.getExpandedState(obj);
      }

      if (editor != null)
      {
         if (editor.getCurrentNavigatorInfo() != null)
         {
            CommonNavigator cn = editor.getCurrentNavigatorInfo()._cn;
            CommonViewer cv = cn.getCommonViewer();
            if (cv != null)
            {
               return cv.getExpandedState(obj);
            }
         }
         else
         {
            IWorkbenchPage page = editor.getWorkbenchPage();
            if (page != null)
            {
               IWorkbenchPart part = page.getActivePart();
               if (part instanceof CommonNavigator)
               {
                  CommonNavigator cn = (CommonNavigator) part;
                  CommonViewer cv = cn.getCommonViewer();
                  if (cv != null)
                  {
                     return cv.getExpandedState(obj);
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * A deleted node gets the deleted marker appended, and a node that carries a filter is prefixed
    * with it. For example, a deleted node shown as "Orders" whose filter is "ord" reads "[ord]
    * Orders" followed by the deleted marker. This tells the user that the node's own children are
    * being filtered.
    */
   public String getText(Object obj)
   {
      if (obj instanceof BaseNode)
      {
         String text = ((BaseNode) obj).treeDisplayString();
         if (((BaseNode) obj).isDeleted())
         {
            text = text + " " + Messages.LabelAndContentProviderImpl_DeletedParen;
         }

         if (text == null)
         {
            return "";
         }

         String filter = getNodeFilter(obj);
         if (filter != null)
         {
            return "[" + filter + "] " + text;
         }

         return text;
      }

      // Files whose resource type the runtime recognises are shown by their name without its
      // extension; all other files use the workbench text.
      if (obj instanceof IFile)
      {

         GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
         if (editor != null
            && editor.getRuntime().getResourceType((IResource) obj) != null)
         {
            return BaseTypeNode.getNameSansExtension((IFile) obj);
         }
      }

      return _wbLabelProvider.getText(obj);
   }

   /**
    * Label listeners are not kept, and isLabelProperty returns false, so viewers refresh labels
    * only on explicit update or refresh calls.
    */
   public void addListener(ILabelProviderListener listener)
   {
   }

   public boolean isLabelProperty(Object element, String property)
   {
      return false;
   }

   public void removeListener(ILabelProviderListener listener)
   {
   }

   /**
    * The node type's GuiHandler supplies the font; a null result, including when there is no
    * handler, lets the viewer use its default.
    */
   public Font getFont(Object obj)
   {
      if (obj instanceof BaseNode)
      {
         BaseNode baseNode = (BaseNode) obj;
         BaseTypeNode baseTypeNode = baseNode.getBaseTypeNode();
         GuiHandler handler = (GuiHandler) baseTypeNode.getGuiHandler();
         if (handler != null)
         {
            return handler.getLabelFont(baseNode);
         }
         return null;
      }
      return _wbLabelProvider.getFont(obj);
   }

   /**
    * Same delegation as getFont, for the text colour.
    */
   public Color getForeground(Object element)
   {
      if (element instanceof BaseNode)
      {
         BaseNode baseNode = (BaseNode) element;
         BaseTypeNode baseTypeNode = baseNode.getBaseTypeNode();
         GuiHandler handler = (GuiHandler) baseTypeNode.getGuiHandler();
         if (handler != null)
         {
            return handler.getLabelForegroundColor(baseNode);
         }
         return null;
      }
      return _wbLabelProvider.getForeground(element);
   }

   /**
    * Same delegation as getFont, for the row colour.
    */
   public Color getBackground(Object element)
   {
      if (element instanceof BaseNode)
      {
         BaseNode baseNode = (BaseNode) element;
         BaseTypeNode baseTypeNode = baseNode.getBaseTypeNode();
         GuiHandler handler = (GuiHandler) baseTypeNode.getGuiHandler();
         if (handler != null)
         {
            return handler.getLabelBackgroundColor(baseNode);
         }
         return null;
      }

      return _wbLabelProvider.getBackground(element);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
    */
   public void dispose()
   {
      // Only the viewer from the latest inputChanged is detached here, if its Tree is still alive;
      // the workbench provider is disposed once and then cleared.
      if (_treeViewer != null)
      {
         Tree tree = (Tree) _treeViewer.getControl();
         if (!tree.isDisposed())
         {
            tree.removeTreeListener(_treeListener);
         }
      }

      if (_wbLabelProvider != null)
      {
         _wbLabelProvider.dispose();
      }
      _wbLabelProvider = null;
   }
}
