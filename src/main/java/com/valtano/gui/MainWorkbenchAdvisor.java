/*
 * The application's workbench advisor: its perspective shows the navigator, its windows get the
 * application's menus and toolbar, and the node types are set up before the first window opens.
 */
package com.valtano.gui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;

public class MainWorkbenchAdvisor extends AppWorkbenchAdvisorImpl
{
  public MainWorkbenchAdvisor(GuiAppEditor editor)
  {
    super(editor);
  }

  @Override
  public void initialize(IWorkbenchConfigurer configurer)
  {
    // The superclass's initialize runs first; the declarations after it add to whatever images it
    // registers.
    super.initialize(configurer);
    // The project images are declared by the IDE application, which this program does not use
    Bundle ide = Platform.getBundle("org.eclipse.ui.ide");
    // The last argument true declares each image as shared, so the navigator can look up project
    // icons by these IDE names.
    configurer.declareImage(IDE.SharedImages.IMG_OBJ_PROJECT, ImageDescriptor
      .createFromURL(ide.getEntry("icons/full/obj16/prj_obj.png")), true);
    configurer.declareImage(IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED, ImageDescriptor
      .createFromURL(ide.getEntry("icons/full/obj16/cprj_obj.png")), true);
  }

  @Override
  public void preStartup()
  {
    super.preStartup();
    ((AppEditorImpl)_editor).createEditorNodeTypes();
  }

  @Override
  public String getInitialWindowPerspectiveId()
  {
    return Perspective.ID;
  }

  @Override
  public boolean preShutdown()
  {
    try
    {
      // A full save of the workspace with no progress monitor.
      ResourcesPlugin.getWorkspace().save(true, null);
    }
    catch (CoreException e)
    {
      // A failed save is only reported: the method still returns true, so shutdown always
      // continues.
      _editor.showError("", e);
    }
    return true;
  }

  @Override
  public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
    IWorkbenchWindowConfigurer configurer)
  {
    return new WorkbenchWindowAdvisor(configurer)
      {
        @Override
        public ActionBarAdvisor createActionBarAdvisor(
          IActionBarConfigurer abc)
        {
          // Each window gets its own MainWindowActions, which adds the help menu's licence entry.
          return new MainWindowActions(abc, _editor);
        }

        @Override
        public void preWindowOpen()
        {
          IWorkbenchWindowConfigurer c = getWindowConfigurer();
          c.setInitialSize(new Point(1100, 800));
          c.setShowCoolBar(true);
          c.setShowStatusLine(true);
          c.setShowProgressIndicator(true);
          // The title uses the same capabilities description that the licence action passes to
          // LicensedCode.
          c.setTitle(_editor.getCapabilities().getDescription());
        }
      };
  }
}
