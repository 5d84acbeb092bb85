/*
 * Shows a CompositeDialogPanel inside an ErrorDialog. The constructor links the panel to the
 * dialog, and the panel supplies the dialog area. The button bar gets OK and Cancel, plus a save
 * button when the panel reports needsSave. Save calls the panel's doSave and leaves the dialog
 * open. Closing disposes the panel before the normal close.
 */
package com.valtano.gui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Extends the ErrorDialog, provides a composite panel to display information.
 * 
 * 
 */
public class CompositeDialog extends ErrorDialog
{
  /**
   * One above CLIENT_ID, so it cannot clash with the standard JFace button ids.
   */
  public static final int  SAVE_ID = IDialogConstants.CLIENT_ID + 1;

  int                      _limit;

  CompositeDialogPanel     _cdp;

  String                   _okButtonName;

  String                   _cancelButtonName;

  public CompositeDialog(GuiAppEditor editor, String title,
      CompositeDialogPanel cdp, int limit, String okButtonName,
      String cancelButtonName)
  {
    // ErrorDialog requires a status, so an INFO status is built from the title, with the editor's
    // plugin id as its source.
    super(editor.getShell(), title, null, new Status(IStatus.INFO,
        editor.getPluginId(), 0, title, null), IStatus.INFO);

    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

    _okButtonName = okButtonName;
    // A null name falls back to the standard JFace label, as the cancel name does below.
    if (_okButtonName == null)
      {
        _okButtonName = IDialogConstants.OK_LABEL;
      }

    _cancelButtonName = cancelButtonName;
    if (_cancelButtonName == null)
      {
        _cancelButtonName = IDialogConstants.CANCEL_LABEL;
      }

    _limit = limit;
    _cdp = cdp;
    // The panel gets its back reference before the dialog asks it for its control or buttons.
    _cdp.setDialog(this);
  }

  /**
   * @see Dialog#createDialogArea(Composite)
   */
  public Control createDialogArea(Composite parent)
  {
    return _cdp.getControl(parent);
  }

  /**
   * @see Dialog#buttonPressed(int)
   */
  protected void buttonPressed(int id)
  {
    if (id == SAVE_ID)
      {
        // Saving keeps the dialog open and passes the panel a cancel id of 0.
        _cdp.doSave(0);
      }
    else
      {
        super.buttonPressed(id);
      }
  }

  // Overriden to support buttons
  protected void createButtonsForButtonBar(Composite parent)
  {
    if (_okButtonName == null)
      {
        super.createButtonsForButtonBar(parent);
        return;
      }

    if (_cdp.needsSave())
      {
        // Only add save button if the panel has something to save
        createButton(parent, SAVE_ID,
            Messages.CompositeDialog_SaveToFile, false);
      }
    // OK is the default button, so pressing Enter triggers it.
    createButton(parent, IDialogConstants.OK_ID, _okButtonName, true);
    createButton(parent, IDialogConstants.CANCEL_ID, _cancelButtonName, false);
  }

  Button getOkButton()
  {
    return getButton(IDialogConstants.OK_ID);
  }

  // Overridden
  public boolean close()
  {
    // This must happen no matter what
    _cdp.dispose();
    // Disposal comes first, so the panel is released even if super.close returns false.
    return super.close();
  }
}
