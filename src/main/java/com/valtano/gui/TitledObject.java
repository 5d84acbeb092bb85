/*
 * Contract for any object with a title that can be read and replaced.
 */
package com.valtano.gui;

public interface TitledObject
{
  public String getTitle();

  public void setTitle(String title);
}
