package com.valtano.gui;

/**
 * Internal class used in testing for pushing the OK button.
 *
 */
class PushOkRunnable implements Runnable
{
  @Override
  public void run()
  {
    // Relies on the dialog under test having been stored in _testDialog beforehand.
    CompositeDialog cd = (CompositeDialog)AppEditorImpl._testDialog;
    GuiUtils.pushButton(cd.getOkButton());
    GuiUtils._log.debug("waitAndpushOK sent");
  }
}
