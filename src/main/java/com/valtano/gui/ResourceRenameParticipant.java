package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.util.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When there is a rename, it is not permitted if the element being renamed is
 * open an dirty
 * 
 */
public class ResourceRenameParticipant extends RenameParticipant
{

    private static final Logger _log = LoggerFactory
            .getLogger(ResourceRenameParticipant.class);

    protected Object _element;

    public ResourceRenameParticipant()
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
            
            // This will be the case if the editor plugin
            // is not initialized.
            if (editor == null)
                return rs;
            
            if (!(_element instanceof IFile))
            {
                return rs;
            }
            IFile file = (IFile) _element;
            if (_log.isDebugEnabled())
            {
                _log.debug("checkConditions: looking at: " + file);
            }

            BaseMainNode mainNode = editor.getRuntime().findMainNodeNoRestore(
                    file);
            if (mainNode == null)
            {
                // If we have a file with no mainNode, then
                // we have a text file and those aren't open in
                // editors, and those don't have to worry
                // about this.
                // I'm not sure this is really true, binary files
                // probably should never be open the editors.
                return rs;
            }

            IEditorPart editorPart = editor.findOpenEditor(mainNode);
            if (editorPart == null)
            {
                return rs;
            }

            if (!editorPart.isDirty())
            {
                return rs;
            }

            return RefactoringStatus
                    .createFatalErrorStatus(NLS
                            .bind(
                                    Messages.ResourceRenameParticipant_CannotRename,
                                    file));
        }
        catch (Exception ex)
        {
            // If something else goes wrong, don't let problems
            // in research prevent the normal rename operation.
            Util.impossible("Unexpected exception processing rename", ex);
        }
        return rs;
    }

    @Override
    public Change createChange(IProgressMonitor pm)
            throws CoreException, OperationCanceledException
    {
        return null;
    }

    @Override
    public String getName()
    {
        if (_element != null)
        {
            return _element.toString();
        }
        return Messages.ResourceRenameParticipant_NoElementAngleBrackets;
    }

    @Override
    protected boolean initialize(Object element)
    {
        _element = element;
        return true;
    }

}
