package com.valtano.gui;

import org.eclipse.swt.widgets.Display;

/**
 * Posted on the UI thread on each loop pass; it wakes the display again only after the wait thread
 * has finished.
 */
class WakeRunnable implements Runnable
{
  private final GuiUtils.Wake wake;
  private final Display display;

  WakeRunnable(GuiUtils.Wake wake, Display display)
  {
    this.wake = wake;
    this.display = display;
  }

  @Override
  public void run()
  {
    // Wake the display once the wake thread has finished its wait
    synchronized (wake) {
      // The lock on wake keeps this check in step with WakeThreadRunnable setting the flag.
      if (wake._waitThreadDone) {
        display.wake();
      }
    }
  }
}
