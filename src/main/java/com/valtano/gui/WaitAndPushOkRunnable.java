package com.valtano.gui;

import org.eclipse.swt.widgets.Display;

/**
 * Internal class used in testing for waiting the default amount of time,
 * then pushing the OK button.
 */
class WaitAndPushOkRunnable implements Runnable
{

  private final int waitTime;
  private final Display display;

  /**
   * A waitTime of -1 means use GuiUtils.WAIT_TIME.
   */
  WaitAndPushOkRunnable(int waitTime, Display display)
  {
    this.waitTime = waitTime;
    this.display = display;
  }

  @Override
  public void run()
  {
    GuiUtils._log.debug("waitAndpushOK start");
    if (waitTime == -1) {
      GuiUtils.sleep(GuiUtils.WAIT_TIME);
    }
    else {
      GuiUtils.sleep(waitTime);
    }
    GuiUtils._log.debug("waitAndpushOK wake");

    // syncExec runs the button push on the UI thread and waits until it has finished.
    display.syncExec(new PushOkRunnable());
  }
}
