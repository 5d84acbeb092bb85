package com.valtano.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The application's menus and toolbar: AppWindowActions with its help-menu licence entry.
 */
public class MainWindowActions extends AppWindowActions
{
  public MainWindowActions(IActionBarConfigurer configurer, GuiAppEditor editor)
  {
    super(configurer, editor);
  }

  @Override
  protected void makeActions(IWorkbenchWindow window)
  {
    super.makeActions(window);
    _actionHelpLicense = _editor.getPluginId() + ".license";
    Action action = new Action(Messages.AppWindowActions_LicenseInfo)
      {
        @Override
        public void run()
        {
          // TODO-GAP: LicenseKeyDialog with the LicenseManager
        }
      };
    action.setId(_actionHelpLicense);
    register(action);
  }
}
