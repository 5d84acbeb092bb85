/*
 * Runs on its own thread. It sleeps for the given milliseconds, then wakes the display and marks
 * its wait done, but only if the sleeper is still waiting.
 */
package com.valtano.gui;

import org.eclipse.swt.widgets.Display;

class WakeThreadRunnable implements Runnable
{
  
  private final int time;
  private final GuiUtils.Wake wake;
  private final Display display;

  WakeThreadRunnable(int time, GuiUtils.Wake wake, Display display)
  {
    this.time = time;
    this.wake = wake;
    this.display = display;
  }


  @Override
  public void run()
  {
    try {
      Thread.sleep(time);

    }
    catch (InterruptedException e) {
      // Ignored
    }
    // The lock on wake keeps this check in order with SleepRunnable clearing _sleeping.
    synchronized (wake) {
      if (!wake._sleeping) { return; }
      display.wake();
      wake._waitThreadDone = true;
    }
  }
  
}
