package com.valtano.gui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Adds the Find action to the Edit menu for the active text editor.
 */
public class SimpleEditorActionContributor extends
    BasicTextEditorActionContributor
{
  /**
   * Stays null until setActiveEditor is called.
   */
  IEditorPart _editorPart;

  @Override
  public void contributeToMenu(IMenuManager menu)
  {
    // Find is placed at the start of the find group, after the standard contributions.
    super.contributeToMenu(menu);

    // Add the find action to the edit menu
    IMenuManager editMenu = menu.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
    if (editMenu != null)
    {
      // The active part is cast to ITextEditor, so it must be a text editor.
      editMenu.prependToGroup(
          IWorkbenchActionConstants.FIND_EXT,
          getAction(((ITextEditor)_editorPart),
              ITextEditorActionConstants.FIND));
    }
  }

  @Override
  public void setActiveEditor(IEditorPart part)
  {
    // The base class's setActiveEditor is not called, so its own editor tracking is not updated
    // here.
    _editorPart = part;
  }
}
