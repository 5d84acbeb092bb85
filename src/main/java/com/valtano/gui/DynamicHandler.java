package com.valtano.gui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A dynamic handler supports turning on/off the handling of the command, and
 * optionally limits handling to a specific control type.
 * 
 * 
 */
public abstract class DynamicHandler extends AbstractHandler
{
  protected boolean _enabled;

  protected Class   _controlClass;

  public DynamicHandler()
  {
    this(null);
  }

  public DynamicHandler(Class controlClass)
  {
    super();
    _controlClass = controlClass;
    _enabled = true;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public void setEnabled(boolean enabled)
  {
    if (_enabled != enabled)
      {
        _enabled = enabled;
        // The event is fired only when the value actually changes, so listeners are not
        // re-notified for the same state.
        fireHandlerChanged(new HandlerEvent(this, true, false));
      }
  }

  // Overridden - handled only if the focus control is of the control class
  public boolean isHandled()
  {
    if (_controlClass != null)
      {
        // With no current display, that is on a thread that is not the UI thread, the command
        // counts as not handled.
        Display current = Display.getCurrent();
        if (current == null)
          {
            return false;
          }
        Control focusControl = current.getFocusControl();
        if (focusControl == null)
          {
            return false;
          }
        // Subclasses of the control class match as well, since the check uses assignability.
        if (_controlClass.isAssignableFrom(focusControl.getClass()))
          {
            return true;
          }
        else
          {
            return false;
          }
      }
    else
      {
        return true;
      }
  }
}
