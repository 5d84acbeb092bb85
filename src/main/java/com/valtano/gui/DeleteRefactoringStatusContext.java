package com.valtano.gui;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;

/**
 * This is used to hold messages about "can't be deleted" type messages.
 * 
 * 
 */
public class DeleteRefactoringStatusContext extends RefactoringStatusContext
{
  protected IFile  _file;

  protected String _contextStr;

  public DeleteRefactoringStatusContext(IFile file, String contextStr)
  {
    super();
    _file = file;
    _contextStr = contextStr;
  }

  /**
   * The file is used as the element this context refers to.
   */
  public Object getCorrespondingElement()
  {
    return _file;
  }

  public String toString()
  {
    // The context text is what the status viewer shows.
    return _contextStr;
  }
}
