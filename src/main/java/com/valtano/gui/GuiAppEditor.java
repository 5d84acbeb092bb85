/*
 * Defines what a GUI application editor offers on top of AppEditor and IShellProvider. It gives
 * access to the workbench, its window and page, the plug-in and the preference store, and finds
 * navigators by id. It also enables, queries and runs commands by id, builds menu contribution
 * items, steps back and forward, and shows composite dialogs. Three constants name the navigator
 * ids for different host environments.
 */
package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseNode;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Main application abstraction for a GUI application.
 *
 */
public interface GuiAppEditor extends AppEditor, IShellProvider
{

  // Set this to point to the navigator used in the RCP environment
  public static final String NAVIGATOR_ID_RCP = "com.valtano.gui.navigator";
  // The navigator for the IDE environment
  public static final String NAVIGATOR_ID_IDE = "org.eclipse.ui.navigator.ProjectExplorer";
  // The navigator for the talend version
  public static final String NAVIGATOR_ID_TALEND = "org.talend.transform.views.DataMapperView";
  
  /**
   * Named true value that can be passed as blockUntilClosed to the six-argument
   * showCompositeDialog.
   */
  public static final boolean BLOCK_DIALOG = true;

  public AppPartActions getPartActions();

  void setWindow(IWorkbenchWindow window);

  IPreferenceStore getPreferenceStore();

  IWorkbenchWindow getWorkbenchWindow();

  IWorkbenchPage getWorkbenchPage();

  AbstractUIPlugin getPlugin();

  IStructuredSelection getCurrentSelection();

  /**
   * initNavigator and getNavigatorInfo both return a NavigatorInfo for a navigator id, while
   * getCurrentNavigatorInfo takes no id.
   */
  NavigatorInfo initNavigator(String id);

  NavigatorInfo getNavigatorInfo(String id);

  NavigatorInfo getCurrentNavigatorInfo();

  CommonNavigator getNavigator(String navigatorId);

  CommonNavigator getNavigator();

  void selectInNavigator(IResource resource, IWorkbenchPart sourcePart);

  boolean isOpen(BaseNode item);

  /**
   * Two overloads: one adds the new-wizard entries to a given popup MenuManager, the other takes
   * no menu.
   */
  void addNewWizards(MenuManager popup);

  void addNewWizards();

  /**
   * Commands are addressed by string id across getCommand, setCommandEnabled, isCommandEnabled and
   * executeCommand. Only executeCommand declares ExecutionException.
   */
  Command getCommand(String commandId);

  void setCommandEnabled(String id, boolean state);

  boolean isCommandEnabled(String id);

  void executeCommand(String id) throws ExecutionException;

  IContributionItem getContributionItem(String id);

  /**
   * Overload of getContributionItem that also takes an ImageDescriptor for the item.
   */
  IContributionItem getContributionItem(String id, ImageDescriptor img);

  /**
   * Returns the id of the plugin to use when showing documentation.
   */
  public String getDocPluginId();

  public void setWindowActions(AppWindowActions windowActions);

  public AppWindowActions getWindowActions();
  
  public IWorkbench getWorkbench();
  
  /**
   * Also fulfils the getShell method of the IShellProvider interface that this one extends.
   */
  public Shell getShell();
  
  public Display getEffectiveDisplay();
  
  public Clipboard getClipboard();
  
  public IconManager getIconManager();

  /**
   * These two queries report whether uiBack and uiForward, declared below, are currently
   * available.
   */
  public boolean isBackEnabled();
  public boolean isForwardEnabled();
  public void uiBack();
  public void uiForward();

  /**
   * Shorter overload without button names or a blocking flag. Both overloads return an int result.
   */
  public int showCompositeDialog(CompositeDialogPanel panel,
      String dialogTitle, int dialogStyle);
  
  /**
   * Version with more parameters
   * 
   * @param panel
   * @param dialogTitle
   * @param dialogStyle
   * @param okName
   * @param cancelName
   * @param blockUntilClosed
   */
  public int showCompositeDialog(CompositeDialogPanel panel,
      String dialogTitle, int dialogStyle,
      String okName, String cancelName, boolean blockUntilClosed);
  
}
