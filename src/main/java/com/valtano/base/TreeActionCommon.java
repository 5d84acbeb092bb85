package com.valtano.base;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A change to the nodes, as one undoable operation of the workbench's operation history. After
 * every do, undo and redo the main nodes it touched are dirty (and saved when no editor has them
 * open), and the trees that show the nodes have been told.
 */
public abstract class TreeActionCommon extends AbstractOperation {
    protected final AppEditor _editor;

    // True while the change is in effect
    protected boolean _done;

    protected TreeActionCommon(String label, AppEditor editor) {
        super(label);
        _editor = editor;
    }

    /** Does the change and puts it in the operation history. */
    public void doAction() {
        doAction(true);
    }

    /**
     * Does the change, unless it is done already; with record false it is not put in the history
     * (for changes that a composite records, or that are not undone).
     */
    public void doAction(boolean record) {
        if (!_done) {
            perform();
            _done = true;
        }
        changed();
        if (record && _editor != null && !_editor.isIgnoreUndoRedo()) {
            addContext(_editor.getCurrentUndoContext());
            OperationHistoryFactory.getOperationHistory().add(this);
        }
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
        doAction(false);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
        reverse();
        _done = false;
        changed();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
        perform();
        _done = true;
        changed();
        return Status.OK_STATUS;
    }

    /** Makes the change. */
    protected abstract void perform();

    /** Takes the change back. */
    protected abstract void reverse();

    /** Adds the main nodes whose trees the change touches. */
    protected abstract void addMainNodes(Set<BaseMainNode> mainNodes);

    protected void changed() {
        Set<BaseMainNode> mainNodes = new LinkedHashSet<>();
        addMainNodes(mainNodes);
        for (BaseMainNode mainNode : mainNodes) {
            if (mainNode.getRuntime() instanceof AppRuntimeImpl) {
                ((AppRuntimeImpl) mainNode.getRuntime()).mainNodeChanged(mainNode);
            }
        }
    }
}
