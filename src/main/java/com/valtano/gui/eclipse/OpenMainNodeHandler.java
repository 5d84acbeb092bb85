package com.valtano.gui.eclipse;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.gui.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens main node files chosen in a selection dialog, usable both as a command handler and as a
 * workbench window action.
 */
public class OpenMainNodeHandler extends Action implements IHandler, IWorkbenchWindowActionDelegate {

    // Constants ------------------------------------------------------------------------


    private static final String PARAM_ID_FILE_PATH = "filePath"; //$NON-NLS-1$


    // Variables ------------------------------------------------------------------------

    /**
     * Currently registered listeners.
     */
    private transient ListenerList listenerList = null;


    // Methods --------------------------------------------------------------------------

    /**
     * Add a listener. If a listener has already been added, another instance will be added. The caller is responsible for removing each
     * registered listener.
     * 
     * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
     */
    public final void addHandlerListener(final IHandlerListener listener) {
        // Created lazily and released when empty, so a handler with no listeners holds no list.
        if (listenerList == null) {
            // IDENTITY compares listeners by reference, so equal but distinct listener objects are
            // kept apart.
            listenerList = new ListenerList(ListenerList.IDENTITY);
        }
        listenerList.add(listener);
    }

    /**
     * Cleans up at the end of life for this handler.
     */
    public final void dispose() {
        listenerList = null;
    }

    /**
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public final Object execute(final ExecutionEvent event) throws ExecutionException {
        final List files = new ArrayList();
        Object[] result = queryFileResource();
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                // Only files are opened; any other selected resource, such as a folder, is
                // dropped.
                if (result[i] instanceof IFile) {
                    files.add(result[i]);
                }
            }
        }
        // Nothing is opened on cancel, no active window, or a selection with no files.
        if (files.size() > 0) {
            // Get the active workbench window.
            final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window == null) {
                throw new ExecutionException("no active workbench window"); //$NON-NLS-1$
            }

            // Get the active workbench page.
            final IWorkbenchPage page = window.getActivePage();
            if (page == null) {
                throw new ExecutionException("no active workbench page"); //$NON-NLS-1$
            }

            // Open each selected file in the editor.
            Iterator it = files.iterator();
            while (it.hasNext()) {
                AppEditor editor = AppEditorHelper.getEditor();
                IFile file = (IFile)it.next();
                editor.openResource(file);
            }
        }
        return null;
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public final void init(final IWorkbenchWindow window) {
    }

    /**
     * Opens a file selection dialog for selecting a main node file.
     * 
     * @return The selection provided by the dialog; <code>null</code> if there is no active window or the user cancels the dialog.
     */
    private final Object[] queryFileResource() {
        // With no active window there is no shell to parent the dialog, so the dialog is not
        // shown.
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        if (window == null) {
            return null;
        }

        final Shell parent = window.getShell();
        IContainer input = ResourcesPlugin.getWorkspace().getRoot();
        final FilteredMainNodesSelectionDialog dialog =
                new FilteredMainNodesSelectionDialog(parent, true, input, IResource.FILE, null);
        dialog.setTitle(Messages.OpenMainNodeHandler_OpenTransformerObject);

        if (dialog.open() != Window.OK) {
            return null;
        }

        return dialog.getResult();
    }

    /**
     * Removes a listener. If a listener instance was added multiple times, only one occurence will be removed.
     * 
     * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
     */
    public final void removeHandlerListener(final IHandlerListener listener) {
        if (listenerList != null) {
            listenerList.remove(listener);
            // Dropping the emptied list returns the handler to its initial state, in which
            // addHandlerListener recreates the list.
            if (listenerList.isEmpty()) {
                listenerList = null;
            }
        }
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public final void run(final IAction action) {
        try {
            // Any ExecutionException, such as no active page, is swallowed here, so the action
            // fails silently.
            execute(new ExecutionEvent());
        } catch (ExecutionException e) {
            // nothing to do
        }
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public final void selectionChanged(final IAction action, final ISelection selection) {
        // nothing to do
    }
}
