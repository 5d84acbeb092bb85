/*
 * The editor part of a main node file: it shows the main node's TreeImpl, so the context menu,
 * the Edit menu and the editing commands work on its nodes as in the navigator, and saves the
 * main node to its file.
 */
package com.valtano.gui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.operations.UndoRedoActionGroup;
import org.eclipse.ui.part.EditorPart;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.ModifiedListener;
import com.valtano.base.SelectedNodeAndTree;

public class MainNodeEditor extends EditorPart implements SelectedNodeAndTree, ModifiedListener
{
  public static final String ID = "com.valtano.gui.mainNodeEditor";

  protected GuiAppEditor _editor;

  protected BaseMainNode _mainNode;

  protected TreeImpl _tree;

  // Closes the part when its file is renamed, moved or deleted: the main node it shows is gone
  protected final IResourceChangeListener _fileListener = event -> {
    IResourceDelta delta = event.getDelta().findMember(_mainNode.getResource().getFullPath());
    if (delta != null && delta.getKind() == IResourceDelta.REMOVED)
    {
      _editor.displayAsyncExec(() -> getSite().getPage().closeEditor(this, false));
    }
  };

  @Override
  public void init(IEditorSite site, IEditorInput input)
    throws PartInitException
  {
    _editor = (GuiAppEditor)AppEditorHelper.getEditor();
    IFile file = input.getAdapter(IFile.class);
    _mainNode = file == null ? null : _editor.getRuntime().findMainNode(file);
    if (_mainNode == null)
    {
      // e.g. the file is gone: Back to a part that was closed when its file was renamed
      throw new PartInitException(file == null ? input.getName()
        : _editor.getRuntime().printLastFindMainNodeReason());
    }
    setSite(site);
    setInput(input);
    setPartName(input.getName());
    ((AppEditorImpl)_editor).addModifiedListener(_mainNode, this);
    ResourcesPlugin.getWorkspace().addResourceChangeListener(_fileListener,
      IResourceChangeEvent.POST_CHANGE);
  }

  @Override
  public void createPartControl(Composite parent)
  {
    _tree = new TreeImpl(parent, _editor, getPartName(), _mainNode, 1);
    getSite().setSelectionProvider(_tree.getTreeViewer());
    // The actions follow the node selected in the tree (and the node the popup is for)
    _tree.addNodeSelectListener((tree, node, userSelect) -> _editor.getPartActions().setupActions(this));
    new UndoRedoActionGroup(getSite(), _editor.getCurrentUndoContext(), true)
      .fillActionBars(getEditorSite().getActionBars());
  }

  public BaseMainNode getMainNode()
  {
    return _mainNode;
  }

  /** Shows the main node again and whether it is dirty. */
  public void refresh()
  {
    if (_tree != null && !_tree.getSwtTree().isDisposed())
    {
      _tree.getTreeViewer().refresh();
    }
    firePropertyChange(PROP_DIRTY);
  }

  @Override
  public void modified(BaseMainNode node)
  {
    _editor.displayAsyncExec(() -> firePropertyChange(PROP_DIRTY));
  }

  @Override
  public BaseNode getSelectedNode()
  {
    return _tree.getSelectedNode();
  }

  @Override
  public IBaseTree getSelectedTree()
  {
    return _tree;
  }

  @Override
  public boolean isDirty()
  {
    return _mainNode.isDirty();
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
    _mainNode.uiSave();
    firePropertyChange(PROP_DIRTY);
  }

  @Override
  public void doSaveAs()
  {
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }

  @Override
  public void setFocus()
  {
    _tree.getSwtTree().setFocus();
  }

  @Override
  public void dispose()
  {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(_fileListener);
    ((AppEditorImpl)_editor).removeModifiedListener(_mainNode);
    if (_mainNode != null && _mainNode.isDirty())
    {
      // closed without saving: the file's content stands
      _editor.getRuntime().forgetMainNode(_mainNode);
    }
    if (_tree != null)
    {
      _tree.dispose();
    }
    super.dispose();
  }
}
