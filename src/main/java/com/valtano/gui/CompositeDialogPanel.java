package com.valtano.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Supports a panel that can be put in a composite dialog.
 * 
 * 
 */
public interface CompositeDialogPanel
{
  Composite getControl(Composite parent);

  void setDialog(CompositeDialog dialog);

  boolean needsSave();

  /**
   * The argument is an id passed by the caller; CompositeDialog passes 0.
   */
  void doSave(int cancelId);

  void dispose();
}
