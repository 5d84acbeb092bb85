/*
 * Contributes context-menu actions to an Eclipse Common Navigator view for the application's
 * editor. init stores the view site and its selection provider and registers the view with the
 * editor, and fillContextMenu reads those fields on each menu request, so init must run first. In
 * the studio environment it also installs, once, a listener that strips inherited platform items
 * before the menu shows. For a single selected element it then branches: model nodes and files of
 * a known type delegate to their type's GUI handler, other files get Open and Open With entries,
 * and folders get a validate action. Projects also get actions to pick a file needing validation
 * and to rebuild persisted project properties.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.gui.eclipse.MainNodesSelectionDialog;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.OpenWithMenu;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorMessages;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class NavigatorActionProvider extends CommonActionProvider
{
    /**
     * Supplies the navigator's current selection to fillContextMenu; set in init from the view
     * site.
     */
    protected ISelectionProvider       _selectionProvider;

    protected ICommonViewerWorkbenchSite _viewSite;

    /**
     * Menu the item-stripping listener was attached to; once non-null, the listener is not added
     * again, so repeated fillContextMenu calls do not stack listeners.
     */
    protected IMenuManager             _menuManager;

    @Override
    public void init(ICommonActionExtensionSite aSite)
    {
        // The cast assumes the provider runs inside a workbench view site; the site's id is what
        // registers this navigator with the editor below.
        _viewSite = (ICommonViewerWorkbenchSite) aSite.getViewSite();
        _selectionProvider = _viewSite.getSelectionProvider();

        // With no editor open the view still works, but the navigator is never registered with an
        // editor.
        final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        if (editor == null)
        {
            return;
        }
        editor.initNavigator(_viewSite.getSite().getId());
    }

    @Override
    public void fillContextMenu(final IMenuManager menu)
    {
        super.fillContextMenu(menu);
        if (_menuManager == null && Environment.isTalendStudio())
        {
            _menuManager = menu;
            _menuManager.addMenuListener(new IMenuListener()
            {
                @Override
                public void menuAboutToShow(final IMenuManager mm)
                {
                    // Runs each time the menu is about to show, after every contributor has added
                    // its items, so the filter sees the final list.
                    IContributionItem[] items = mm.getItems();
                    for (int i = 0; i < items.length; i++)
                    {
                        String id = items[i].getId();
                        // Items without an id are kept, and ids under org.eclipse.ui.edit survive
                        // although they start with org.eclipse; for example
                        // org.eclipse.ui.edit.copy stays while org.eclipse.team.x is removed.
                        if (id != null
                            && !id.startsWith("org.eclipse.ui.edit")
                            && (id.startsWith("org.eclipse")
                                || id.startsWith("compareWith")
                                || id.startsWith("team.main")
                                || id.startsWith("generateMenu")
                                || id.startsWith("sourceMenu")
                                || id.startsWith("compareWith")
                                || id.startsWith("replaceWith")
                                || id.startsWith("addFromHistory") || id.startsWith("ValidationAction")))
                        {
                            mm.remove(items[i]);
                        }
                    }
                }
            });
        }

        final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        if (editor == null)
        {
            return;
        }
        // A multi-element selection gets none of the custom actions below; only what the
        // superclass and other providers added remains.
        IStructuredSelection sel = (IStructuredSelection) _selectionProvider.getSelection();
        if (sel.size() > 1)
        {
            return;
        }

        // Editor-level part actions are refreshed for this view and selection before any
        // type-specific entries are added.
        editor.getPartActions().setupActions(_viewSite.getPart(), sel);

        final Object obj = sel.getFirstElement();

        if (obj instanceof BaseNode)
        {
            BaseNode node = (BaseNode) obj;
            // The handler receives false here, whereas the IFile branch below passes true to the
            // same call for a file of known type.
            BaseTypeNodeGuiHandler gh = (BaseTypeNodeGuiHandler) node.getBaseTypeNode().getGuiHandler();
            gh.initPopup(menu, false);
        }
        else if (obj instanceof IFile)
        {
            // Type lookup is by resource, without loading the file; a null result sends the file
            // to the generic Open and Open With entries.
            BaseTypeNode type = editor.getRuntime().getResourceType((IResource) obj);
            if (type != null)
            {
                BaseTypeNodeGuiHandler gh = (BaseTypeNodeGuiHandler) type.getGuiHandler();
                gh.initPopup(menu, true);
            }
            else
            {
                OpenFileAction openFileAction = new OpenFileAction(editor.getWorkbenchPage());
                // This branch reads the selection from the action context rather than from the
                // selection provider used above.
                IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
                openFileAction.selectionChanged(selection);
                // Open is inserted into the open group only when the action accepts the selection.
                if (openFileAction.isEnabled())
                {
                    menu.insertAfter("group.open", openFileAction);
                }
                addOpenWithMenu(menu);
            }
        }
        else if (obj instanceof IContainer)
        {
            // Validation runs under the editor's wait cursor with its modal progress monitor, so
            // the whole container is validated in the foreground.
            menu.appendToGroup("additions", new Action(Messages.NavigatorActionProvider_ValidateMembers)
            {
                @Override
                public void run()
                {
                    editor.showWaitCursorWhileProgress(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            editor.getModalProgressMonitor().setTaskName(Messages.NavigatorActionProvider_Validating);
                            // obj is the final local captured when the menu was built, so the
                            // action validates the container selected at that moment.
                            editor.getRuntime().validateContainer((IContainer) obj,
                                                                  editor.getModalProgressMonitor());
                        }
                    }, Messages.NavigatorActionProvider_ValidatingMembers);
                }
            });

            if (obj instanceof IProject)
            {
                menu.appendToGroup("group.open", new Action(Messages.NavigatorActionProvider_0)
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // An empty list ends with an information message instead of opening an
                            // empty dialog.
                            List<IFile> files = editor.getDependencyManager().findFilesNeedingValidation((IProject) obj);
                            if (files.size() == 0)
                            {
                                editor.showInfo(Messages.NavigatorActionProvider_1,
                                                Messages.NavigatorActionProvider_2);
                                return;
                            }

                            MainNodesSelectionDialog dialog = new MainNodesSelectionDialog(editor.getShell(),
                                                                                           true,
                                                                                           files);
                            dialog.setTitle(Messages.NavigatorActionProvider_3);
                            dialog.setMessage(Messages.NavigatorActionProvider_5);
                            dialog.open();

                            // Only the first chosen file is opened even if several are returned; a
                            // null or empty result opens nothing.
                            Object result[] = dialog.getResult();

                            if (result != null && result.length > 0)
                            {
                                editor.openResource((IFile) result[0]);
                            }
                        }
                        catch (CoreException e)
                        {
                            // Any CoreException raised in the block is shown to the user rather
                            // than propagated out of the action.
                            editor.showError(Messages.NavigatorActionProvider_4, e);
                        }

                    }
                });

                menu.appendToGroup("additions", new Action(Messages.NavigatorActionProvider_RebuildProjectProps)
                {
                    @Override
                    public void run()
                    {
                        editor.showWaitCursorWhileProgress(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AppRuntime runtime = editor.getRuntime();
                                // The same message serves as both the progress label passed to the
                                // runtime and the wait-cursor label.
                                runtime.calculateAndSavePersistentProps((IProject) obj,
                                                                        editor.getModalProgressMonitor(),
                                                                        Messages.NavigatorActionProvider_BuildingProjectProps);
                            }
                        }, Messages.NavigatorActionProvider_BuildingProjectProps);
                    }
                });

            }
        }
    }

    /**
     * Adds an Open With submenu when exactly one element is selected and it adapts to a file
     * resource or, failing that, to a resource mapping.
     */
    private void addOpenWithMenu(final IMenuManager aMenu)
    {
        IStructuredSelection ss = (IStructuredSelection) getContext().getSelection();
        if (ss == null || ss.size() != 1)
        {
            return;
        }
        Object o = ss.getFirstElement();
        // We can't decide without checking the resources type.
        IAdaptable openable = (IAdaptable) getAdapter(o, IResource.class);
        if (openable == null)
        {
            openable = (IAdaptable) getAdapter(o, ResourceMapping.class);
        }
        else if (((IResource) openable).getType() != IResource.FILE)
        {
            // A folder or project gets no Open With, and because this branch skips the
            // ResourceMapping fallback it is not retried as a mapping.
            openable = null;
        }

        if (openable != null)
        {
            IMenuManager submenu = new MenuManager(WorkbenchNavigatorMessages.OpenActionProvider_OpenWithMenu_label,
                                                   ICommonMenuConstants.GROUP_OPEN_WITH);
            submenu.add(new GroupMarker(ICommonMenuConstants.GROUP_TOP));
            submenu.add(new OpenWithMenu(_viewSite.getPage(), openable));
            submenu.add(new GroupMarker(ICommonMenuConstants.GROUP_ADDITIONS));
            // The two group markers alone give a count of 2, so the submenu is added only when the
            // OpenWithMenu item is present too and the submenu is enabled.
            if (submenu.getItems().length > 2 && submenu.isEnabled())
            {
                aMenu.appendToGroup(ICommonMenuConstants.GROUP_OPEN_WITH, submenu);
            }
        }
    }

    /**
     * Resolves anElement to anAdapterType in order: the element itself if it is already an
     * instance, then its own IAdaptable.getAdapter, then the platform adapter manager; null if
     * none yields a result.
     */
    private Object getAdapter(final Object anElement, final Class anAdapterType)
    {
        // A null adapter type fails the assertion; a null element simply gives null.
        Assert.isNotNull(anAdapterType);

        if (anElement == null)
        {
            return null;
        }

        if (anAdapterType.isInstance(anElement))
        {
            return anElement;
        }

        if (anElement instanceof IAdaptable)
        {
            IAdaptable adaptable = (IAdaptable) anElement;
            Object result = adaptable.getAdapter(anAdapterType);
            if (result != null)
            {
                // Rejects an adapter that returns an object of the wrong type.
                Assert.isTrue(anAdapterType.isInstance(result));
                return result;
            }
        }
        // PlatformObject.getAdapter already consults the adapter manager, so such elements skip
        // this second lookup.
        if (!(anElement instanceof PlatformObject))
        {
            Object result = Platform.getAdapterManager().getAdapter(anElement, anAdapterType);
            if (result != null)
            {
                return result;
            }
        }
        return null;
    }

    @Override
    public void fillActionBars(IActionBars actionBars)
    {
        super.fillActionBars(actionBars);

    }

    /**
     * Delegates only; the stored context is what getContext returns in the file branch and in
     * addOpenWithMenu.
     */
    @Override
    public void setContext(ActionContext context)
    {
        super.setContext(context);
    }

}
