package com.valtano.gui;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IActionBarConfigurer;

import com.valtano.license.LicenseManager;
import com.valtano.license.LicensedCode;

/**
 * The application's menus and toolbar: AppWindowActions with its help-menu licence entry.
 */
public class MainWindowActions extends AppWindowActions
{
  public MainWindowActions(IActionBarConfigurer configurer, GuiAppEditor editor)
  {
    super(configurer, editor);
  }

  /**
   * Gives a navigator or a main node editor the node types' actions, and the Edit menu's copy,
   * cut, paste and delete and File > Properties the commands that those actions handle.
   */
  @Override
  public void hookActions(IWorkbenchPartSite partSite)
  {
    _editor.getPartActions().initPartActions(partSite.getPart(), getActionBars(partSite));
    hookEditActions(partSite);
  }

  /**
   * Points the part's copy, cut, paste, delete and properties at the node commands again; in the
   * navigator the resource actions take them over while resources are selected.
   */
  public void hookEditActions(IWorkbenchPartSite partSite)
  {
    IActionBars actionBars = getActionBars(partSite);
    IHandlerService hs = partSite.getService(IHandlerService.class);
    for (ActionFactory f : new ActionFactory[] { ActionFactory.COPY,
      ActionFactory.CUT, ActionFactory.PASTE, ActionFactory.DELETE,
      ActionFactory.PROPERTIES })
    {
      String commandId = f == ActionFactory.PROPERTIES
        ? BaseTypeNodeGuiHandler.ID_COMMAND_PROPERTIES : f.getCommandId();
      actionBars.setGlobalActionHandler(f.getId(), new Action()
        {
          @Override
          public void run()
          {
            try
            {
              hs.executeCommand(commandId, null);
            }
            catch (NotHandledException | NotEnabledException e)
            {
              // nothing selected that the command acts on
            }
            catch (Exception e)
            {
              _editor.showError(e);
            }
          }
        });
    }
    actionBars.updateActionBars();
  }

  /**
   * The about dialog's picture, icons/nodes/about.png of the editor's icon manager.
   */
  @Override
  protected String getAboutImageName()
  {
    return "about";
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
          // The key goes to the licence server, which alone decides
          LicenseManager lm = new LicenseManager(
            new LicensedCode(_editor.getCapabilities().getDescription()));
          LicenseKeyDialog dialog = new LicenseKeyDialog(_editor, lm,
            Messages.AppWindowActions_RegisterToCreateLicense, new String[] {
              IDialogConstants.OK_LABEL,
              IDialogConstants.CANCEL_LABEL }, null);
          if (dialog.open() == 0)
          {
            IStatus status = lm.register(dialog.getKey());
            if (status.isOK())
            {
              _editor.showInfo(Messages.LicenseKeyDialog_LicenseRegistration, status.getMessage());
            }
            else
            {
              _editor.showError(Messages.LicenseKeyDialog_LicenseRegistration, status.getMessage(),
                MessageDialog.ERROR);
            }
          }
        }
      };
    action.setId(_actionHelpLicense);
    register(action);
  }
}
