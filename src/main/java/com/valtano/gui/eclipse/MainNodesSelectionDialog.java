/*
 * A list dialog whose label provider shows each file as its workspace path without the leading
 * slash, with icons borrowed from a workbench label provider that it disposes along with itself.
 */
package com.valtano.gui.eclipse;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user choose among the given main node files, shown by their workspace paths; getResult
 * gives the chosen IFiles.
 */
public class MainNodesSelectionDialog extends ElementListSelectionDialog {
    public MainNodesSelectionDialog(Shell shell, boolean multi, List<IFile> files) {
        super(shell, new LabelProvider() {
            // Owned by this label provider alone, so it is released in dispose below.
            private final WorkbenchLabelProvider _images = new WorkbenchLabelProvider();

            @Override
            public String getText(Object element) {
                // Every element must be an IFile; a full path such as /proj/a.xml is shown as
                // proj/a.xml.
                return ((IFile)element).getFullPath().makeRelative().toString();
            }

            @Override
            public Image getImage(Object element) {
                return _images.getImage(element);
            }

            @Override
            public void dispose() {
                _images.dispose();
            }
        });
        setMultipleSelection(multi);
        setElements(files.toArray());
    }
}
