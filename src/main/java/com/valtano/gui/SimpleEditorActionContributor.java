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
    // The menu is contributed at init, before any editor is active: then Edit > Find is the
    // window's own, bound to the editor's Find by setActiveEditor
    if (editMenu != null && _editorPart != null)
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
    // The base class binds the window's edit actions (Find among them) to the editor's
    _editorPart = part;
    super.setActiveEditor(part);
  }
}
