package com.valtano.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Several changes that are done, undone and redone as one.
 */
public class TreeActionComposite extends TreeActionCommon {
    protected final List<TreeActionCommon> _edits = new ArrayList<>();

    public TreeActionComposite(String label, AppEditor editor) {
        super(label, editor);
    }

    public void add(TreeActionCommon action) {
        _edits.add(action);
    }

    public List<TreeActionCommon> getEdits() {
        return _edits;
    }

    /** An empty composite (a property sheet OK'd with nothing changed) is not put in the history. */
    @Override
    public void doAction(boolean record) {
        super.doAction(record && !_edits.isEmpty());
    }

    /**
     * Does the changes not yet done, in order. A change that fails is dropped, so that the caller
     * can add a corrected one and try again (the property sheet does).
     */
    @Override
    protected void perform() {
        for (TreeActionCommon edit : new ArrayList<>(_edits)) {
            if (!edit._done) {
                try {
                    edit.perform();
                } catch (RuntimeException ex) {
                    _edits.remove(edit);
                    throw ex;
                }
                edit._done = true;
            }
        }
    }

    @Override
    protected void reverse() {
        for (int i = _edits.size() - 1; i >= 0; i--) {
            TreeActionCommon edit = _edits.get(i);
            if (edit._done) {
                edit.reverse();
                edit._done = false;
            }
        }
    }

    @Override
    protected void addMainNodes(Set<BaseMainNode> mainNodes) {
        for (TreeActionCommon edit : _edits) {
            edit.addMainNodes(mainNodes);
        }
    }
}
