/*
 * Handles drops in the navigator. A drop of one resource onto another goes to the standard
 * resource handling only when both sit under the same top-level folder of their project. Any other
 * single-element drop is resolved to model nodes, loading a file's main node when needed, and
 * applied as a move through the target node's uiDrop. validateDrop accepts every drop, so all
 * refusal happens in handleDrop, which returns CANCEL_STATUS.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.PasteException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.resources.ResourceDropAdapterAssistant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigatorDropAssistant extends ResourceDropAdapterAssistant
{
    private static final Logger _log = LoggerFactory.getLogger(NavigatorDropAssistant.class);

    /**
     * Hand-off slot for readNode's Runnable; overwritten on each read.
     */
    private BaseMainNode        _tempNode;

    private BaseMainNode readNode(final IFile file)
    {
        // Cleared first so that a failed load returns null rather than the previously read node.
        _tempNode = null;
        final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        editor.showWaitCursorWhileProgress(new Runnable() {
            @Override
            public void run()
            {
                _tempNode = editor.getRuntime().findMainNode(file);
            }
        }, NLS.bind(Messages.NavigatorDropAssistant_ReadingColon, file.getName()));

        return _tempNode;
    }

    @Override
    public IStatus handleDrop(CommonDropAdapter dropAdapter, DropTargetEvent dropTargetEvent, Object target)
    {
        if (_log.isDebugEnabled())
        {
            _log.debug("handleDrop: " + dropAdapter + " target: " + dropTargetEvent + " target obj: " + target);
        }

        final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();

        if (!(dropTargetEvent.data instanceof IStructuredSelection))
        {
            return Status.CANCEL_STATUS;
        }
        IStructuredSelection sel = (IStructuredSelection) dropTargetEvent.data;

        if (sel == null || sel.size() == 0)
        {
            return Status.CANCEL_STATUS;
        }

        Object source = sel.getFirstElement();
        if (target instanceof IResource && source instanceof IResource)
        {
            // Source and target are resources, use the default handling
            // (make sure both are under the same top-level folder)
            IResource sourceRes = (IResource) source;
            IResource targetRes = (IResource) target;

            // A target at the project root has no first segment and is refused; otherwise
            // src/a.ext dropped onto src/b passes but onto lib is cancelled.
            if (targetRes.getProjectRelativePath().segmentCount() == 0
                || !sourceRes.getProjectRelativePath().segment(0).equals(targetRes.getProjectRelativePath().segment(0)))
            {
                return Status.CANCEL_STATUS;
            }

            return super.handleDrop(dropAdapter, dropTargetEvent, target);
        }

        // Paste from one node to another
        if (sel.size() > 1)
        {
            // Node-to-node drops take one element only; a multi-element selection is refused.
            return Status.CANCEL_STATUS;
        }

        BaseNode sourceNode = null;
        BaseNode targetNode = null;

        if (source instanceof BaseNode)
        {
            sourceNode = (BaseNode) source;
        }
        else if (source instanceof IFile)
        {
            // Must find the node
            sourceNode = readNode((IFile) source);
        }

        if (target instanceof BaseNode)
        {
            targetNode = (BaseNode) target;
        }

        // A target that is neither a node nor a file, such as a folder, leaves targetNode null,
        // and the drop is cancelled below.
        if (target instanceof IFile)
        {
            targetNode = readNode((IFile) target);
        }

        if (sourceNode != null && targetNode != null)
        {
            try
            {
                // The move is performed by the target node; the remaining arguments are passed as
                // they stand.
                targetNode.uiDrop(null, sourceNode, BaseNodeImpl.MOVE, -1, false);
            }
            catch (PasteException ex)
            {
                // Errors flagged for the user are shown, others are only logged at debug level,
                // and in both cases the drop is cancelled.
                if (ex.isShowUser())
                {
                    editor.showError(ex);
                }
                else
                {
                    _log.debug("Exception on paste: " + targetNode, ex);
                }
                return Status.CANCEL_STATUS;
            }

            return Status.OK_STATUS;
        }
        return Status.CANCEL_STATUS;
    }

    @Override
    public IStatus validateDrop(Object target, int operation, TransferData transferType)
    {
        // Accepts every drop regardless of operation or transfer type.
        return Status.OK_STATUS;
    }

}
