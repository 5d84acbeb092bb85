/*
 * Writes the persistent properties saved in a PersistentPropertyChange back onto the resource at
 * the same path, as the undo of a delete. perform gets the current editor and sets each saved key
 * and value through the runtime's project properties. It then refreshes the navigator entry for
 * that resource. It returns null, so the restore itself cannot be undone.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.util.Util;

import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentPropertyUndoChange extends Change
{

    private static final Logger      _log = LoggerFactory
                                                 .getLogger(PersistentPropertyUndoChange.class);

    PersistentPropertyChange _change;

    protected Runnable               _undoer;

    public PersistentPropertyUndoChange(PersistentPropertyChange change)
    {
        _change = change;
    }

    @Override
    public Object getModifiedElement()
    {
        // Both the modified element and the name come from the wrapped change, so this undo
        // reports the same resource path as the delete it reverses.
        return _change.getModifiedElement();
    }

    @Override
    public String getName()
    {
        return _change.getName();
    }

    /**
     * No validation state is kept, and isValid returns an OK status every time.
     */
    @Override
    public void initializeValidationData(IProgressMonitor pm)
    {
    }

    @Override
    public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException,
            OperationCanceledException
    {
        return new RefactoringStatus();
    }

    /** Put back the persistent properties saved before the delete. */
    public Change perform(IProgressMonitor pm) throws CoreException
    {
        GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        if (editor == null)
        {
            // No editor available
            return null;
        }

        // The resource is looked up again from the saved path at the moment the undo runs.
        IResource res = _change.getModifiedResource();

        // Put back the persistent properties
        for (Iterator iter = _change._properties.keySet().iterator(); iter
                .hasNext();)
        {
            QualifiedName key = (QualifiedName) iter.next();

            try
            {
                // Values go through the runtime's project properties rather than directly onto the
                // resource. A CoreException for one key goes to Util.impossible, and the loop
                // moves on to the next key if that call returns.
                editor.getRuntime().getProjectProperties()
                        .setPersistentProperty(res, key,
                                (String) _change._properties.get(key));
            }
            catch (CoreException e)
            {
                // Should "never" happen
                Util.impossible(e);
            }
        }
        
        // Either the navigator or its viewer may be absent; the label refresh happens only when
        // both exist.
        if (editor.getNavigator() != null && 
            editor.getNavigator().getCommonViewer() != null)
        {
            // Refresh so that the label updates
            editor.getNavigator().getCommonViewer().refresh(res);
        }

        if (_log.isDebugEnabled())
        {
            _log.debug("perform: "
                    + _change.getModifiedResource());
        }

        // Returning null means that this change cannot be undone
        return null;
    }

}
