package com.valtano.gui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The application's one perspective: the navigator beside the editor area.
 */
public class Perspective implements IPerspectiveFactory
{
  public static final String ID = "com.valtano.gui.perspective";

  @Override
  public void createInitialLayout(IPageLayout layout)
  {
    layout.setEditorAreaVisible(true);
    layout.addView(GuiAppEditor.NAVIGATOR_ID_RCP, IPageLayout.LEFT, 0.3f,
      layout.getEditorArea());
  }
}
