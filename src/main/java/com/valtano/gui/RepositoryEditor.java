/*
 * Edits repository files and adds Save As, which writes the open document to a file path picked in
 * a native save dialog. internal_init installs a RepositoryDocumentProvider. performSaveAs then
 * uses that provider both to read the document from the current input and to write it to a new
 * PathEditorInput. The editor switches to the new input only after the write succeeds; otherwise
 * the progress monitor is marked cancelled.
 */
package com.valtano.gui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Editor for files in the repository. Allows the user to save them
 * somewhere else.
 */
public class RepositoryEditor extends SimpleEditor
{
    public static final String ID = "com.valtano.gui.RepositoryEditor";

    @Override
    protected void internal_init()
    {
        // Removes smart insert from the insert modes this editor offers.
        configureInsertMode(SMART_INSERT, false);
        setDocumentProvider(new RepositoryDocumentProvider());
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return true;
    }

    @Override
    protected void performSaveAs(IProgressMonitor progressMonitor)
    {

        Shell shell = getSite().getShell();

        IEditorInput input = getEditorInput();

        IDocumentProvider provider = getDocumentProvider();
        // Without a provider there is no document to read or write, so Save As quietly does
        // nothing.
        if (provider == null)
        {
            return;
        }

        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        String filePath = dialog.open();
        
        // A null path means the user closed the dialog without choosing a file, so the save is
        // reported as cancelled.
        if (filePath == null)
        {
            if (progressMonitor != null)
                progressMonitor.setCanceled(true);
            return;
        }

        PathEditorInput pathInput = new PathEditorInput(new Path(filePath), null);
        boolean success = false;
        try
        {
            // The write is bracketed by aboutToChange here and changed in finally, so the provider
            // hears the end even when saveDocument throws. The overwrite flag is true, so an
            // existing file at the chosen path is replaced.
            provider.aboutToChange(pathInput);
            provider.saveDocument(progressMonitor, pathInput, provider
                    .getDocument(input), true);
            success = true;
        }
        catch (CoreException e)
        {
            IStatus status = e.getStatus();
            // A CANCEL status means the user stopped the save, so no dialog is shown. INFO and
            // WARNING get matching dialogs; any other severity, or a missing status, gets an error
            // dialog.
            if (status == null || status.getSeverity() != IStatus.CANCEL)
            {
                String title = Messages.RepositoryEditor_ProblemsSaveAs;
                String msg = NLS.bind(
                        Messages.RepositoryEditor_SaveCouldNotBeCompleted, e
                                .getMessage());
                if (status != null)
                {
                    switch (status.getSeverity())
                    {
                    case IStatus.INFO:
                        MessageDialog.openInformation(shell, title, msg);
                        break;
                    case IStatus.WARNING:
                        MessageDialog.openWarning(shell, title, msg);
                        break;
                    default:
                        MessageDialog.openError(shell, title, msg);
                    }
                }
                else
                {
                    MessageDialog.openError(shell, title, msg);
                }
            }
        }
        finally
        {
            provider.changed(pathInput);
            // A failed Save As leaves the editor on its repository input.
            if (success)
                setInput(pathInput);
        }

        if (progressMonitor != null)
            progressMonitor.setCanceled(!success);
    }

}
