/*
 * Builds the menus and toolbar of one workbench window for the application held by a GuiAppEditor.
 * The constructor links this object and its window to the editor. The workbench then calls
 * makeActions, which registers every action under an ID. Afterwards it calls fillMenuBar and
 * fillCoolBar, which look those actions up by the same IDs and place them. The editor's capability
 * tests decide which actions exist, and the fill methods repeat the same tests, so an action is
 * looked up only where it was registered. Subclasses add to this through hooks such as
 * doHelpStartup, fillCoolBarOpenAction and the optional help action IDs.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.eclipse.ImmutableToolbarActionContributionItem;

import java.util.Iterator;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.commands.ICommandService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class AppWindowActions extends ActionBarAdvisor {
    private static final Logger _log = LoggerFactory.getLogger(AppWindowActions.class);

    /**
     * The single flat toolbar is created in fillCoolBar, and fillCoolBarNewActions and the
     * subclass hooks append to it, so it is null until fillCoolBar has run and again after
     * dispose.
     */
    protected IToolBarManager _toolBarManager;
    /**
     * Looked up once in the constructor and read by getCommand; dispose clears it.
     */
    protected ICommandService _commandService;
    protected GuiAppEditor _editor;
    /**
     * Kept from fillCoolBar for getCoolBarManager, and null until then.
     */
    protected ICoolBarManager _coolBarManager;

    /**
     * Ties the editor to this advisor before any action is made: the editor learns this object and
     * the window being configured. The command service is taken from the editor's workbench as an
     * adapter, so the editor must already have its workbench at this point.
     */
    public AppWindowActions(IActionBarConfigurer configurer,
        GuiAppEditor editor) {
        super(configurer);
        _editor = editor;
        _editor.setWindowActions(this);
        _editor.setWindow(configurer.getWindowConfigurer().getWindow());
        _commandService = _editor.getWorkbench().getAdapter(
            ICommandService.class);
    }

    /**
     * Resolves a command by ID through the service fetched in the constructor; this fails after
     * dispose because that reference is cleared.
     */
    protected Command getCommand(String cmd) {
        return _commandService.getCommand(cmd);
    }

    /**
     * These hold action IDs chosen in makeActions, and fillMenuBar fetches actions by them. The
     * welcome, register, license and updates IDs are never set in this class and stay null unless
     * assigned before fillMenuBar runs; the help menu leaves out each one that is null.
     */
    protected String _actionWorkspace;
    protected String _actionFind;
    protected String _actionHelpContents;
    protected String _actionHelpAbout;
    protected String _actionHelpRegister;
    protected String _actionHelpLicense;
    protected String _actionHelpStartup;
    protected String _actionHelpWelcome;
    protected String _actionHelpUpdates;

    protected static final String OPEN_MAIN_NODE = "com.valtano.transform.openMainNode";

    /**
     * Used as the Help menu's ID when fillMenuBar creates that menu.
     */
    final public static String HELP_MENU_ID = "help";

    /**
     * Hook for the image shown at the top of the about dialog; the name goes to the editor's icon
     * manager, and this default passes null.
     */
    protected String getAboutImageName() {
        return null;
    }

    protected String getActionIdPrefix() {
        return "";
    }

    /**
     * Override this to return the copyright text to be displayed in the about
     * dialog
     * 
     */
    protected String getCopyrightText() {
        return "";
    }

    // Our own "about" dialog
    class AboutDialog extends IconAndMessageDialog {

        public AboutDialog() {
            super(_editor.getShell());
            // Replaces the dialog's default shell style with only close, border and title, so the
            // window has no resize or maximize controls.
            setShellStyle(SWT.CLOSE | SWT.BORDER | SWT.TITLE);
        }

        @Override
        protected void configureShell(final Shell newShell) {
            super.configureShell(newShell);
            // The title uses the same about text, built from the product description, as the menu
            // entry made in makeActions.
            newShell.setText(NLS.bind(Messages.AppWindowActions_AboutSpace,
                _editor.getCapabilities().getDescription()));
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            Image image = _editor.getIconManager().getIconFile(
                getAboutImageName());
            Label label = new Label(composite, SWT.NONE);
            label.setImage(image);

            label = new Label(composite, SWT.NONE);
            label.setText(NLS.bind(Messages.AppWindowActions_ProductDescription,
                _editor.getCapabilities().getDescription(),
                _editor.getCapabilities().getEdition()));
            label = new Label(composite, SWT.NONE);
            label.setText(NLS.bind(Messages.AppWindowActions_Version, _editor.getVersion()));

            // A Link rather than a Label is used, so the text from getCopyrightText may carry
            // anchor markup.
            Link link = new Link(composite, SWT.NONE);
            link.setText(getCopyrightText());
            link.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                }
            });

            return composite;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // create only the OK button
            createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        }

        /**
         * No dialog icon is returned; the only picture is the label added in createDialogArea.
         */
        @Override
        protected Image getImage() {
            return null;
        }
    }

    /**
     * Help-menu action registered in makeActions under the plugin's about ID; each run builds a
     * fresh AboutDialog and opens it.
     */
    public class LocalAboutAction extends Action {
        public void run() {
            AboutDialog ad = new AboutDialog();
            ad.open();
        }
    }

    /**
     * Hook run by the show-welcome action; it does nothing here, so that menu entry has no effect
     * unless a subclass overrides it.
     */
    protected void doHelpStartup() {
    }

    /**
     * The ID also serves as the action definition ID, so a command with the same ID, and its key
     * bindings, drive this action.
     */
    protected class WindowAction extends Action {
        WindowAction(String str, String id) {
            super(str);
            setId(id);
            setActionDefinitionId(id);
        }
    }

    // ----------------------------------------------------------------------------
    // -- The actions
    // ----------------------------------------------------------------------------

    @Override
    protected void makeActions(final IWorkbenchWindow window) {
        // The about ID is the plugin ID plus a suffix; fillMenuBar later looks it up by this value.
        _actionHelpAbout = _editor.getPluginId() + ".about";
        IAction action = new LocalAboutAction();
        action.setId(_actionHelpAbout);
        String productName = _editor.getCapabilities().getDescription();
        action.setText(NLS.bind(Messages.AppWindowActions_AboutSpace, productName));
        action.setToolTipText(NLS.bind(Messages.AppWindowActions_AboutSpace, productName));
        register(action);

        // Help contents
        action = new Action(Messages.AppWindowActions_HelpContents) {
            public void run() {
                // Help cannot be shown without a window; this is the window that was passed to
                // makeActions.
                if (window == null) {
                    return;
                }
                // With a null display, the busy cursor uses the current thread's display while the
                // product's help home page is opened in the help system.
                BusyIndicator.showWhile(null, new Runnable() {
                    @Override
                    public void run() {
                        String helpResource = _editor.getCapabilities().getHelpHomePage();
                        window.getWorkbench().getHelpSystem().displayHelpResource(helpResource);
                    }
                });
            }
        };
        action.setId(ActionFactory.HELP_CONTENTS.getId());
        register(action);

        // Do display of the startup dialog
        _actionHelpStartup = "showStartup";
        action = new Action(Messages.AppWindowActions_ShowWelcome) {
            public void run() {

                doHelpStartup();

            }
        };
        action.setId(_actionHelpStartup);
        register(action);

        // Standard Eclipse actions

        // Import and export
        if (_editor.getCapabilities().anyCategoryHasCapability(16)) {
            action = ActionFactory.IMPORT.create(window);
            register(action);
        }

        if (_editor.getCapabilities().anyCategoryHasCapability(32)) {
            action = ActionFactory.EXPORT.create(window);
            register(action);
        }

        action = ActionFactory.QUIT.create(window);
        register(action);

        action = ActionFactory.NEW.create(window);
        register(action);

        // Save, save all and save as share capability 4, and the same test guards the Save entries
        // in the File menu and the toolbar.
        if (_editor.getCapabilities().anyCategoryHasCapability(4)) {
            // Save
            action = ActionFactory.SAVE.create(window);
            register(action);
            // Save all
            action = ActionFactory.SAVE_ALL.create(window);
            register(action);
            // Save as

            action = ActionFactory.SAVE_AS.create(window);
            register(action);
        }

        // Backward and forward history
        action = ActionFactory.BACKWARD_HISTORY.create(window);
        register(action);
        action = ActionFactory.FORWARD_HISTORY.create(window);
        register(action);

        // Undo and redo
        action = ActionFactory.UNDO.create(window);
        register(action);
        action = ActionFactory.REDO.create(window);
        register(action);

        // Standard editing
        action = ActionFactory.COPY.create(window);
        register(action);
        action = ActionFactory.CUT.create(window);
        register(action);
        action = ActionFactory.PASTE.create(window);
        register(action);
        action = ActionFactory.DELETE.create(window);
        register(action);

        // Find
        action = ActionFactory.FIND.create(window);
        register(action);

        // Main Preference
        action = ActionFactory.PREFERENCES.create(window);
        register(action);

        // Properties
        action = ActionFactory.PROPERTIES.create(window);
        register(action);

        // Workspace
        _actionWorkspace = _editor.getPluginId() + ".workspace";
        action = new Action(Messages.AppWindowActions_Workspace) {
            public void run() {
                _editor.showInfo(Messages.AppWindowActions_CurrentWorkspace, _editor.getRuntime()
                    .getReposOpen().toString());
            }
        };
        action.setId(_actionWorkspace);
        register(action);

    }

    /**
     * Decides whether a node of the given type may be written. The type must exist and have
     * capability 4, and the node's project, if there is one, must not be read-only.
     */
    protected boolean canWrite(BaseNode popupBaseNode, BaseTypeNode theNodeType) {
        if (theNodeType == null) {
            return false;
        }

        if ((theNodeType.hasCapability(4))
            && ((popupBaseNode == null) || (popupBaseNode.getProjectNode() == null) || (!popupBaseNode
                .getProjectNode().isReadOnly()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the action bars of an editor or view site.
     */
    protected IActionBars getActionBars(IWorkbenchPartSite site) {
        IActionBars actionBars = null;
        // Any site that is not an editor site is cast to a view site, so passing another kind of
        // site throws ClassCastException.
        if (site instanceof IEditorSite) {
            actionBars = ((IEditorSite) site).getActionBars();
        }
        else {
            actionBars = ((IViewSite) site).getActionBars();
        }
        return actionBars;
    }

    /**
     * Hook for attaching actions to a part site; it is empty here.
     */
    public void hookActions(IWorkbenchPartSite partSite) {
    }

    // fill the menu bar
    protected void fillMenuBar(IMenuManager menuBar) {

        // The window is needed only for the command-based items created through GuiUtils further
        // down.
        IWorkbenchWindow window = _editor.getWorkbenchWindow();

        MenuManager menuFile = new MenuManager(Messages.AppWindowActions_File,
            IWorkbenchActionConstants.M_FILE);
        MenuManager menuEdit = new MenuManager(Messages.AppWindowActions_Edit,
            IWorkbenchActionConstants.M_EDIT);
        MenuManager menuNavigate = new MenuManager(
            Messages.AppWindowActions_Navigate,
            IWorkbenchActionConstants.M_NAVIGATE);

        MenuManager menuHelp = new MenuManager(Messages.AppWindowActions_Help, HELP_MENU_ID);

        // Menus are added in this order, so the bar shows File, Edit, Navigate, Help.
        menuBar.add(menuFile);
        menuBar.add(menuEdit);
        menuBar.add(menuNavigate);
        menuBar.add(menuHelp);

        // mm is reused for each menu in turn; everything added until it is reassigned goes into
        // File.
        MenuManager mm = menuFile;
        // Capability 2 adds a New submenu filled by the editor's wizards, followed by a named
        // marker that later contributions can target by ID.
        if (_editor.getCapabilities().anyCategoryHasCapability(2)) {
            // Add all of the NEW options
            MenuManager submenu = new MenuManager(Messages.AppWindowActions_New,
                "menu.new");

            _editor.addNewWizards(submenu);
            // Filled again each time it opens, for the selection of that moment
            submenu.setRemoveAllWhenShown(true);
            submenu.addMenuListener(m -> _editor.addNewWizards((MenuManager) m));

            mm.add(submenu);
            mm.add(new GroupMarker("new.ext"));
            mm.add(new Separator());
        }

        if (_editor.getCapabilities().anyCategoryHasCapability(16)) {
            mm.add(getAction(ActionFactory.IMPORT.getId()));
        }
        if (_editor.getCapabilities().anyCategoryHasCapability(32)) {
            mm.add(getAction(ActionFactory.EXPORT.getId()));
        }
        // One separator closes the import/export group, added only if at least one of the two was
        // added, so no empty group appears.
        if (_editor.getCapabilities().anyCategoryHasCapability(16)
            || _editor.getCapabilities().anyCategoryHasCapability(32)) {
            mm.add(new Separator());
        }

        if (_editor.getCapabilities().anyCategoryHasCapability(4)) {
            mm.add(getAction(ActionFactory.SAVE.getId()));
            mm.add(getAction(ActionFactory.SAVE_AS.getId()));
            mm.add(getAction(ActionFactory.SAVE_ALL.getId()));
            mm.add(new Separator());
        }

        mm.add(getAction(ActionFactory.PROPERTIES.getId()));

        mm.add(new Separator());
        mm.add(getAction(_actionWorkspace));

        mm.add(new Separator());
        mm.add(getAction(ActionFactory.QUIT.getId()));

        mm = menuEdit;
        mm.add(getAction(ActionFactory.UNDO.getId()));
        mm.add(getAction(ActionFactory.REDO.getId()));
        mm.add(new Separator());

        // These are controlled from the tree/editor
        mm.add(getAction(ActionFactory.CUT.getId()));
        mm.add(getAction(ActionFactory.COPY.getId()));
        mm.add(getAction(ActionFactory.PASTE.getId()));
        // Paste sibling and paste parent come from command IDs rather than registered actions, so
        // they are built from the window instead of fetched with getAction.
        mm.add(GuiUtils.createContributionItem(window, "com.valtano.gui.pastesibling"));
        mm.add(GuiUtils.createContributionItem(window, "com.valtano.gui.pasteparent"));

        mm.add(new Separator());
        mm.add(getAction(ActionFactory.FIND.getId()));
        // Named separators such as this one, and those in Navigate, are insertion points that
        // other contributions can address by ID.
        mm.add(new Separator("find.ext"));

        mm.add(new Separator());
        mm.add(getAction(ActionFactory.DELETE.getId()));
        mm.add(GuiUtils.createContributionItem(window, "com.valtano.gui.deleteexcept"));
        mm.add(new Separator());
        mm.add(getAction(ActionFactory.PREFERENCES.getId()));

        mm = menuNavigate;
        mm.add(getAction(ActionFactory.BACKWARD_HISTORY.getId()));
        mm.add(getAction(ActionFactory.FORWARD_HISTORY.getId()));
        mm.add(new Separator("open.ext2"));

        mm.add(new Separator("additions"));

        mm = menuHelp;

        // Optional help entries appear only when their IDs were set; the About entry is always
        // added last.
        if (_actionHelpWelcome != null) {
            mm.add(getAction(_actionHelpWelcome));
        }
        mm.add(getAction(ActionFactory.HELP_CONTENTS.getId()));
        mm.add(getAction(_actionHelpStartup));
        mm.add(new Separator());

        // Register and license
        if ((_actionHelpRegister != null) || (_actionHelpLicense != null)) {
            if (_actionHelpRegister != null) {
                mm.add(getAction(_actionHelpRegister));
            }
            if (_actionHelpLicense != null) {
                mm.add(getAction(_actionHelpLicense));
            }
            mm.add(new Separator());
        }

        if (_actionHelpUpdates != null) {
            mm.add(new Separator());
            mm.add(getAction(_actionHelpUpdates));
        }
        mm.add(new Separator());
        mm.add(getAction(_actionHelpAbout));

    }

    // fill the tool bar
    protected void fillCoolBar(ICoolBarManager coolBar) {
        // Saves the cool bar for getCoolBarManager and creates the single toolbar that all later
        // items go into, including those from the hooks.
        _coolBarManager = coolBar;
        _toolBarManager =
            new ToolBarManager(SWT.FLAT);
        coolBar.add(new ToolBarContributionItem(_toolBarManager, "main"));

        ActionContributionItem ac;

        // Nav Arrows
        _toolBarManager.add(ac = new ActionContributionItem(
            getAction(ActionFactory.BACKWARD_HISTORY.getId())));
        // Force-text mode shows the action's label even when it also has an image.
        ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);

        _toolBarManager.add(ac = new ActionContributionItem(
            getAction(ActionFactory.FORWARD_HISTORY.getId())));
        ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);

        _toolBarManager.add(new Separator());

        ImmutableToolbarActionContributionItem itac;
        _toolBarManager.add(itac = new ImmutableToolbarActionContributionItem(
            getAction(ActionFactory.UNDO.getId())));
        itac.setMode(ImmutableToolbarActionContributionItem.MODE_FORCE_TEXT);
        _toolBarManager.add(itac = new ImmutableToolbarActionContributionItem(
            getAction(ActionFactory.REDO.getId())));
        itac.setMode(ImmutableToolbarActionContributionItem.MODE_FORCE_TEXT);
        _toolBarManager.add(new Separator());

        // SAVE (if appropriate)
        if (_editor.getCapabilities().anyCategoryHasCapability(4)) {
            _toolBarManager.add(ac = new ActionContributionItem(
                getAction(ActionFactory.SAVE.getId())));
            ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            _toolBarManager.add(new Separator());
        }

        // Opens
        fillCoolBarOpenAction(coolBar);

        // IMPORT
        if (_editor.getCapabilities().anyCategoryHasCapability(16)) {
            _toolBarManager.add(ac = new ActionContributionItem(
                getAction(ActionFactory.IMPORT.getId())));
            ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            _toolBarManager.add(new Separator());
        }

        // Do all of the "NEW" items
        fillCoolBarNewActions(coolBar);
    }

    /**
     * Hook for open actions, called by fillCoolBar after Save and before Import; _toolBarManager
     * already exists when it runs.
     */
    protected void fillCoolBarOpenAction(ICoolBarManager cbm) {
    }

    /**
     * Appends the new-item of every node type that both wants a new wizard and asks to be on the
     * toolbar, in the order the type manager yields them. It writes to _toolBarManager, so it must
     * run after fillCoolBar has created that toolbar.
     */
    protected void fillCoolBarNewActions(ICoolBarManager cbm) {

        // Add the "new" toolbar item of every node type that wants one
        Iterator<BaseTypeNode> it = _editor.getRuntime().getNodeTypeManager().getAllTypes();
        while (it.hasNext()) {

            BaseTypeNode type = it.next();

            if (type.isShouldCreateNewWizard() && type.isOnToolbar()) {
                // The type's GUI handler is assumed to be a BaseTypeNodeGuiHandler, and the cast
                // fails for any other kind.
                BaseTypeNodeGuiHandler gh = (BaseTypeNodeGuiHandler) type
                    .getGuiHandler();
                IContributionItem ci = gh.getNewToolBarContributionItem();
                _toolBarManager.add(ci);
            }
        }

    }

    @Override
    public void dispose() {
        // The base dispose runs first, while the references are still set. Afterwards the command
        // service, toolbar and editor are dropped, so getCommand and the fill methods cannot be
        // used again.
        super.dispose();
        _commandService = null;
        _toolBarManager = null;
        _editor = null;
    }

    /**
     * Returns the current menu bar.
     */
    public IMenuManager getMenuBar() {
        // Read from the configurer on each call rather than kept in a field.
        return getActionBarConfigurer().getMenuManager();
    }

    /**
     * Public access to the protected getAction; it returns null for an ID never registered in
     * makeActions.
     */
    public IAction getActionById(String id) {
        return getAction(id);
    }

    public IAction getActionImport() {
        // Null when no category has capability 16, since import is then never registered.
        return getAction(ActionFactory.IMPORT.getId());
    }

    public IAction getNewProject() {
        return getAction(ActionFactory.NEW.getId());
    }

    public ICoolBarManager getCoolBarManager() {
        return _coolBarManager;
    }

}
