package com.valtano.gui;

/**
 * Listens for changes in what is being displayed - used to update the
 * parent/child tree view when the display for a given form changes.
 *
 */
public interface DisplayTypeListener
{
  /**
   * The value is one of the Form DISPLAY_ constants.
   */
  public void displayTypeChanged(int displayType);
}
