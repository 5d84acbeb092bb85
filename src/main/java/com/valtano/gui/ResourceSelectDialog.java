package com.valtano.gui;

import com.valtano.base.AppRuntime;
import com.valtano.base.BasePlugin;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.util.Util;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Shows a tree dialog for choosing a workspace resource below a root container and hands the
 * choice to a SetValue callback. Each showDialog overload ends in the last one, which fills in a
 * default content provider and, given a repository type, installs a filter and a validator for
 * files of that type. With ALLOW_CLEAR set, the dialog gets a Clear button that empties the
 * selection. In batch test mode no dialog is built: the static test fields supply the value and
 * record the call, and resetTest returns them to their defaults.
 */
public class ResourceSelectDialog extends ElementTreeSelectionDialog
{
    /**
     * Bit flags from NodeSelectDialog; only ALLOW_CLEAR is tested here.
     */
    protected int _options;

    /**
     * Used in batch test mode instead of bringing up the dialog.
     */
    public static IFile _testFileToSelect;
    /**
     * In batch test mode, showDialog calls Util.impossible unless this is set. It then passes
     * _testFileToSelect to the callback and sets _testExecuted.
     */
    public static boolean _testAllowOpen;
    public static boolean _testExecuted;

    /**
     * Named values for the boolean parameters of showDialog, so calls can pass ONLY_ONE instead of
     * a bare true.
     */
    public static final boolean ONLY_ONE = true;
    public static final boolean ALLOW_WRITES = true;
    public static final boolean FILTER_DIR_ONLY = true;

    public static void resetTest()
    {
        _testFileToSelect = null;
        _testAllowOpen = false;
        _testExecuted = false;
    }

    public ResourceSelectDialog(Shell parent, ILabelProvider labelProvider,
            ITreeContentProvider contentProvider, int options)
    {
        super(parent, labelProvider, contentProvider);
        // Kept for createButtonsForButtonBar, which runs later when the dialog's controls are
        // created.
        _options = options;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);

        // Add our own clear button
        if ((_options & NodeSelectDialog.ALLOW_CLEAR) != 0)
        {
            createButton(parent, NodeSelectDialog.CLEAR_ID, Messages.ResourceSelectDialog_Clear,
                    false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // Clear does not close the dialog. It empties the tree selection and the stored result, so
        // a following OK gives an empty result, which showDialog turns into a null value.
        if (NodeSelectDialog.CLEAR_ID == buttonId)
        {
            // Clear everything
            getTreeViewer().setSelection(new StructuredSelection(), true);
            setResult(new ArrayList()); // Clear the selected

        }
        else
        {
            super.buttonPressed(buttonId);
        }
    }

    private static NavigatorContentProvider getDefaultNavigatorContentProvider()
    {
        return new NavigatorContentProvider(NavigatorContentProvider.STYLE_NORMAL);
    }

    private static ViewerFilter getDefaultViewerFilter(String filterType,
            boolean allowWrites, boolean filterDirOnly)
    {
        AppRuntime runtime = BasePlugin.getAppEditor().getRuntime();
        // A repository object filter is built only for a given type; without one this returns
        // null.
        if (filterType != null)
        {
            return GuiUtils.getReposObjectFilter(runtime, filterType,
                    filterDirOnly, allowWrites);
        }

        return null;
    }

    /**
     * Traditional form of the selection dialog - uses the default navigator
     * selection provider.
     */
    public static void showDialog(Shell shell, String title,
            IContainer rootNode, IResource selected, int options,
            String filterReposType, SetValue setValue, boolean onlyOne,
            boolean allowWrites, boolean filterDirOnly)
    {
        NavigatorContentProvider ncp = getDefaultNavigatorContentProvider();
        // The overloads differ only in the ncp and vf they pass on. The full version replaces a
        // null ncp with the default and skips a null vf when there is no type.
        showDialog(shell, title, rootNode, selected, options, filterReposType,
                setValue, onlyOne, allowWrites, filterDirOnly, ncp);
    }

    /**
     * Selection dialog with custom navigator selection provider.
     */
    public static void showDialog(Shell shell, String title,
            IContainer rootNode, IResource selected, int options,
            String filterReposType, SetValue setValue, boolean onlyOne,
            boolean allowWrites, boolean filterDirOnly,
            NavigatorContentProvider ncp)
    {
        showDialog(shell, title, rootNode, selected, options, filterReposType,
                setValue, onlyOne, allowWrites, filterDirOnly, ncp, null);
    }

    /**
     * Selection dialog with custom viewer filter.
     */
    public static void showDialog(Shell shell, String title,
            IContainer rootNode, IResource selected, int options,
            String filterReposType, SetValue setValue, boolean onlyOne,
            boolean allowWrites, boolean filterDirOnly, ViewerFilter vf)
    {
        showDialog(shell, title, rootNode, selected, options, filterReposType,
                setValue, onlyOne, allowWrites, filterDirOnly, null, vf);
    }

    /**
     * Selection dialog with custom navigator selection and viewer filter
     * providers.
     */
    public static void showDialog(Shell shell, String title,
            IContainer rootNode, IResource selected, int options,
            String filterReposType, SetValue setValue, boolean onlyOne,
            boolean allowWrites, boolean filterDirOnly,
            NavigatorContentProvider ncp, ViewerFilter vf)
    {
        AppRuntime runtime = BasePlugin.getAppEditor().getRuntime();

        // Computed up front because the anonymous validator below reads it as an effectively final
        // local.
        boolean allowClear = (options & NodeSelectDialog.ALLOW_CLEAR) != 0;

        if (Environment.isBatchTestMode())
        {
            // Test mode never builds the dialog. Whatever the options or filters,
            // _testFileToSelect, which may be null, goes straight to the callback.
            if (!_testAllowOpen)
            {
                // Get an error if we try to do anything in test mode.
                // This avoids inadvertently running
                // into this
                Util.impossible("Trying to open this dialog in test mode");
            }

            // Always put the test file in...
            setValue.setValue(_testFileToSelect);
            _testExecuted = true;
            return;
        }

        if (ncp == null)
        {
            ncp = getDefaultNavigatorContentProvider();
        }
        // This is set on a caller-supplied provider as well, not only on the default one.
        ncp.setAllowChildrenOfFiles(false);
        // The one provider serves as both label provider and content provider.
        final ResourceSelectDialog dialog = new ResourceSelectDialog(shell, ncp,
                ncp, options);
        dialog.setTitle(title);
        dialog.setMessage(title);
        // The tree starts at the root container.
        dialog.setInput(rootNode);
        if (selected != null)
        {
            // The current value is preselected when the dialog opens.
            dialog.setInitialSelection(selected);
        }

        /**
         * Since the types are now all subtypes of file, we can just use the
         * filter / validator to do all the work
         */
        if (filterReposType != null)
        {
            // The validator's error messages call toString on this type, so filterReposType must
            // map to a node type.
            final BaseTypeNode filterType = runtime.getNodeTypeManager()
                    .getNodeTypeForRepType(filterReposType);

            // A caller's filter replaces the default repository filter rather than being combined
            // with it.
            if (vf == null)
            {
                vf = getDefaultViewerFilter(filterReposType, allowWrites,
                        filterDirOnly);
            }
            dialog.addFilter(vf);

            // The dialog runs this on each selection change, and its status decides whether OK is
            // enabled and which message is shown.
            dialog.setValidator(new ISelectionStatusValidator()
            {
                public IStatus validate(Object[] selection)
                {
                    // Checks run in this order: too many items, then none, then the kind and type
                    // of selection[0]. Only the first item is checked for kind and type.
                    if (onlyOne && selection.length > 1)
                    {
                        return new Status(IStatus.ERROR,
                                "com.valtano.gui",
                                Messages.ResourceEditor_SelectOnlyOne);
                    }

                    // An empty selection passes only when clearing is allowed. For example, with
                    // ALLOW_CLEAR unset, deselecting everything reports an error.
                    if (selection.length == 0)
                    {
                        // No match
                        if (!allowClear)
                        {
                            return new Status(IStatus.ERROR,
                                    "com.valtano.gui",
                                    Messages.ResourceEditor_SelectSomething);
                        }

                        return new Status(IStatus.OK,
                                "com.valtano.gui", "");
                    }

                    // Folders fail here, since only files carry a repository type.
                    if (!(selection[0] instanceof IFile))
                    {
                        return new Status(IStatus.ERROR,
                                "com.valtano.gui", NLS.bind(
                                        Messages.ResourceEditor_SelectA,
                                        filterType.toString()));
                    }

                    // All types are files, so just check the type.
                    IFile f = (IFile) selection[0];
                    BaseTypeNode type = runtime.getResourceType(f);
                    // The file's type must report exactly the wanted repository type. A file with
                    // no known type is rejected just like a folder.
                    if (type == null
                            || !type.getRepositoryType()
                                    .equals(filterReposType))
                    {
                        return new Status(IStatus.ERROR,
                                "com.valtano.gui", NLS.bind(
                                        Messages.ResourceEditor_SelectA,
                                        filterType.toString()));
                    }

                    // Just to "valid"
                    return new Status(IStatus.OK, "com.valtano.gui",
                            "");
                }

            });
        }
        else if (vf != null)
        {
            // A custom viewer filter applies without a repository type too
            dialog.addFilter(vf);
        }

        // On cancel the callback is not called, so the caller keeps its current value.
        if (dialog.open() == Window.CANCEL)
        {
            return;
        }

        Object[] result = dialog.getResult();
        // A null or empty result, or a first item that is not a resource, becomes a null value.
        // Otherwise only the first chosen resource is passed on.
        if (result == null || result.length == 0
                || !(result[0] instanceof IResource))
        {
            setValue.setValue(null);
        }
        else
        {
            setValue.setValue(dialog.getResult()[0]);
        }
    }

    /**
     * Receives the dialog's choice: the first selected resource, or null when nothing usable was
     * chosen, or _testFileToSelect in test mode.
     */
    public static interface SetValue
    {
        void setValue(Object thingToSet);
    }

}
