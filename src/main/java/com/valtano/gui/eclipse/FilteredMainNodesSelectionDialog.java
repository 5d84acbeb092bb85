package com.valtano.gui.eclipse;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

import com.valtano.base.AppEditorHelper;

/**
 * The workbench's resource selection dialog (files matched by the typed name pattern) limited to
 * main node files: the files whose node type the runtime knows.
 */
public class FilteredMainNodesSelectionDialog extends FilteredResourcesSelectionDialog {
    /**
     * @param context not used
     */
    public FilteredMainNodesSelectionDialog(Shell shell, boolean multi, IContainer container,
            int typesMask, Object context) {
        super(shell, multi, container, typesMask);
        // All of them are listed until the user types part of a name
        setInitialPattern("**");
        addListFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return element instanceof IFile
                    && AppEditorHelper.getEditor().getRuntime().getResourceType((IFile)element) != null;
            }
        });
    }
}
