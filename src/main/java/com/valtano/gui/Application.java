/*
 * The start: makes the application's editor and runs the workbench with it.
 */
package com.valtano.gui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class Application implements IApplication
{
  @Override
  public Object start(IApplicationContext context) throws Exception
  {
    Display display = PlatformUI.createDisplay();
    try
    {
      int rc = PlatformUI.createAndRunWorkbench(display,
        new MainWorkbenchAdvisor(new MainAppEditor()));
      // A restart request becomes EXIT_RESTART so the application is launched again; any other
      // code ends it normally.
      return rc == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
    }
    finally
    {
      // In finally, so the display is released even when the workbench throws.
      display.dispose();
    }
  }

  @Override
  public void stop()
  {
    // Nothing to close when no workbench is running.
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }
    IWorkbench workbench = PlatformUI.getWorkbench();
    Display display = workbench.getDisplay();
    // The workbench must be closed on the UI thread; the disposed check skips a display already
    // gone.
    display.syncExec(() -> {
      if (!display.isDisposed())
      {
        workbench.close();
      }
    });
  }
}
