/*
 * Takes part in workspace delete refactorings so that a deleted resource's persistent properties
 * can be restored. initialize records the resource path. checkConditions then makes the delete
 * fatal for projects the runtime marks as not deletable, and warns when other files reference the
 * file directly or transitively. createPreChange snapshots the properties in a
 * PersistentPropertyChange before the delete, and the undo of that change restores them. In batch
 * test mode, warnings are captured in static fields or recorded as unexpected, and an OK status is
 * returned instead.
 */
package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.DependencyManager;
import com.valtano.base.Environment;
import com.valtano.util.Util;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;
import org.eclipse.ltk.core.refactoring.RefactoringStatusEntry;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Participate in the delete process: warns when the deleted file is referenced
 * by other files, and puts back the persistent properties of the deleted
 * resource when the delete is undone.
 *
 */
public class PersistentPropertyDeleteParticipant extends DeleteParticipant
{

    private static final Logger _log = LoggerFactory
                                             .getLogger(PersistentPropertyDeleteParticipant.class);

    /**
     * Full path of the resource being deleted. It is set by initialize before checkConditions or
     * createPreChange use it.
     */
    IPath                       _path;

    /**
     * The status returned by checking conditions for delete. It can used by
     * the test framework.
     */
    public static RefactoringStatus _deleteWarning;

    /**
     * Used by the test framework to indicate that an expected warning will show
     * up during the delete process.
     */
    public static boolean       _expectDeleteWarning;

    /**
     * Clears both test fields so that one test's expected warning or captured status does not
     * carry over into the next test.
     */
    public static void resetTest()
    {
        _deleteWarning = null;
        _expectDeleteWarning = false;
    }

    public PersistentPropertyDeleteParticipant()
    {
    }

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm,
            CheckConditionsContext context) throws OperationCanceledException
    {
        RefactoringStatus rs = new RefactoringStatus();
        try
        {
            AppEditor editor = AppEditorHelper.getEditor();

            // No editor or runtime available
            if (editor == null || editor.getRuntime() == null)
            {
                // With no editor or runtime there is nothing to check against, so the delete goes
                // ahead with an OK status.
                return new RefactoringStatus();
            }

            IResource res = editor.getRuntime().getWorkspaceRoot()
                    .findMember(_path);
            // A delete inside a project the runtime reports as not deletable gets a fatal error
            // status naming the resource's full path.
            if (!editor.getRuntime().isProjectDeletable(res.getProject()))
            {
                return RefactoringStatus
                        .createFatalErrorStatus(NLS
                                .bind(
                                        Messages.PersistentPropertyDeleteParticipant_NotBuiltIn,
                                        res.getFullPath().toString()));
            }

            // Reference checks apply only to files; folders and projects pass with an OK status.
            if (!(res instanceof IFile))
            {
                return new RefactoringStatus();
            }

            IFile file = (IFile) res;
            if (_log.isDebugEnabled())
            {
                _log.debug("checkConditions: looking at: "
                        + file);
            }

            DependencyManager depManager = editor.getDependencyManager();
            // Collects each file that references this one, directly or through a chain of
            // references. An empty set lets the delete proceed with no warning.
            Set referencingFiles = depManager.findTransitivelyReferencingFiles(new IFile[] { file });

            // It is not referenced by anything, OK
            if (referencingFiles.size() == 0)
            {
                return new RefactoringStatus();
            }

            if (_log.isDebugEnabled())
            {
                _log.debug("checkConditions: found: "
                        + referencingFiles);
            }

            String message = depManager.getDeleteMessage(file);
            String contextStr = depManager
                    .getDeleteReferencingFilesMessage(referencingFiles);

            // The warning entry carries the message about the deleted file, with the list of
            // referencing files as its context.
            RefactoringStatusContext rc = new DeleteRefactoringStatusContext(
                    file, contextStr);
            RefactoringStatusEntry re = new RefactoringStatusEntry(
                    RefactoringStatus.WARNING, message, rc);
            if (_log.isDebugEnabled())
            {
                _log.debug("Adding: "
                        + re);
            }
            rs.addEntry(re);

            // WARNING - DO NOT CHANGE THIS APPROACH FOR ANY REASON - the
            // unit tests rely on it
            if (! Environment.isBatchTestMode())
            {
                // Outside batch test mode the warning status is returned to the refactoring as is.
                return rs;
            }

            // In batch test mode the warning is stored in _deleteWarning when a test has set
            // _expectDeleteWarning, and is otherwise recorded as an unexpected exception.
            if (!rs.isOK())
            {
                if (_expectDeleteWarning)
                {
                    _deleteWarning = rs;
                }
                else
                {
                    Util.recordImpossibleException(new Exception(
                            "Got unexpected delete warning: " + rs.toString()));
                }
            }
            // For batch testing we always return OK
            return new RefactoringStatus();
        }
        catch (Exception ex)
        {
            // For batch testing we always return OK
            if (Environment.isBatchTestMode())
            {
                // In batch test mode any exception is recorded and OK is returned. Otherwise it
                // goes to Util.impossible, and if that returns, rs is returned with whatever
                // entries it holds.
                Util
                        .recordImpossibleException(new Exception(
                                "Got unexpected exception processing delete",
                                ex));
                return new RefactoringStatus();
            }

            Util.impossible(
                    "Unexpected exception processing delete", ex);
        }

        return rs;
    }

    public Change createPreChange(IProgressMonitor pm) throws CoreException,
            OperationCanceledException
    {
        // Runs before the resource is deleted, so the PersistentPropertyChange constructor can
        // still read its persistent properties. The result of its perform is the undo that writes
        // them back.
        return new PersistentPropertyChange(_path);
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException,
            OperationCanceledException
    {
        // Nothing is done after the delete itself; all the work is in the pre-change.
        return null;
    }

    @Override
    public String getName()
    {
        return Messages.PersistentPropertyDeleteParticipant_PersistentPropertyUndo;
    }

    @Override
    protected boolean initialize(Object element)
    {
        // Every element is accepted. Only its full path is kept, and later steps look the resource
        // up again by that path.
        _path = ((IResource) element).getFullPath();
        return true;
    }
}
