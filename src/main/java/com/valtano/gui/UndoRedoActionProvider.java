/*
 * A Common Navigator action provider that passes every call on to an UndoRedoActionGroup bound to
 * the workspace undo context. init must run before any other method, because each of them
 * dereferences _undoRedoGroup.
 */
package com.valtano.gui;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.operations.UndoRedoActionGroup;

/**
 * Undo/Redo action provider
 */
public class UndoRedoActionProvider extends CommonActionProvider
{
  protected UndoRedoActionGroup _undoRedoGroup;

  public UndoRedoActionProvider()
  {
    super();
  }

  @Override
  public void init(ICommonActionExtensionSite anActionSite)
  {
    // Uses the workspace's shared undo context, so the undo and redo actions cover the operations
    // recorded against the whole workspace.
    IUndoContext workspaceContext = ResourcesPlugin
        .getWorkspace().getAdapter(IUndoContext.class);
    // The cast assumes a workbench view site; true asks the group to prune the undo history.
    _undoRedoGroup = new UndoRedoActionGroup(
        ((ICommonViewerWorkbenchSite)anActionSite.getViewSite()).getSite(),
        workspaceContext, true);
  }

  @Override
  public void dispose()
  {
    _undoRedoGroup.dispose();
  }

  @Override
  public void fillActionBars(IActionBars actionBars)
  {
    _undoRedoGroup.fillActionBars(actionBars);
  }

  @Override
  public void fillContextMenu(IMenuManager menu)
  {
    _undoRedoGroup.fillContextMenu(menu);
  }

  @Override
  public void setContext(ActionContext aContext)
  {
    _undoRedoGroup.setContext(aContext);
  }

  public void updateActionBars()
  {
    _undoRedoGroup.updateActionBars();
  }
}
