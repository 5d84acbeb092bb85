package com.valtano.gui;

import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;
import org.eclipse.ltk.ui.refactoring.IStatusContextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Support displaying of errors for a file that can't be deleted.
 * 
 * The error will be a DeleteRefactoringStatusContext,
 * but it's not very useful since all it has is a file. 
 *
 */
public class DeleteStatusContextViewer implements IStatusContextViewer
{
  RefactoringStatusContext _context;
  
  Label _label;
 
  public DeleteStatusContextViewer()
  {
  }

  public void createControl(Composite parent)
  {
    _label = new Label(parent, SWT.LEFT | SWT.FLAT);
  }

  public Control getControl()
  {
    return _label;
  }

  public void setInput(RefactoringStatusContext input)
  {
    _context = input;
    // input.toString() gives the context text when the input is a DeleteRefactoringStatusContext;
    // createControl must have run first.
    _label.setText(Messages.DeleteStatusContextViewer_Inoperable + input.toString());
  }
}
