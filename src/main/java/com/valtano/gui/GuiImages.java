/*
 * Holds the string keys for the copy, cut, paste and delete images.
 */
package com.valtano.gui;

public class GuiImages
{
  public static final String COPY_KEY = "com.valtano.gui.images.copy";
  public static final String CUT_KEY = "com.valtano.gui.images.cut";
  public static final String PASTE_KEY = "com.valtano.gui.images.paste";
  public static final String DELETE_KEY = "com.valtano.gui.images.delete";
}
