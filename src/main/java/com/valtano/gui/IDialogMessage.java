package com.valtano.gui;

/**
 * <p>
 * Provides a method to set a dialog message.
 * dialog message is displayed as a small icon with text next to it on the main
 * dialog.
 * </p>
 * 
 */
public interface IDialogMessage {
  /**
   * Shows the message next to an icon on the dialog.
   */
  public void setErrorMessage(String message);
}
