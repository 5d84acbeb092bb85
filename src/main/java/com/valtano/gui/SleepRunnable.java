package com.valtano.gui;

import org.eclipse.swt.widgets.Display;

/**
 * Keeps the UI event loop running for about time milliseconds without returning early.
 */
class SleepRunnable implements Runnable
{
  private final int  time;
  private final Display display;
  
  SleepRunnable(int time, Display display)
  {
    this.time = time;
    this.display = display;
  }
  
  @Override
  public void run()
  {
    // Just sleeping in a time consuming way with display.sleep
    // doesn't wait very long, so a separate thread wakes the
    // display to get the amount of time we need
    final long wakeTime = System.currentTimeMillis() + time;
    final GuiUtils.Wake wake = new GuiUtils.Wake();
    Thread wakeThread = new Thread(new WakeThreadRunnable(time, wake, display));
    wakeThread.start();
    if (GuiUtils._log.isDebugEnabled()) GuiUtils._log.debug(
                        "start sleep: " + time);
    // display.sleep can return early on any event, so the loop checks the clock each pass
    while (System.currentTimeMillis() < wakeTime)
    {
      display.syncExec(new WakeRunnable(wake, display));
      display.readAndDispatch();
      display.sleep();
    }
    
    // Make sure we tell the thread not to do anything
    synchronized (wake) {
      // Clears the flag under the lock so a late wake thread does not wake the display.
      wake._sleeping = false;
    }

    GuiUtils._log.debug("end sleep");
  }

}
