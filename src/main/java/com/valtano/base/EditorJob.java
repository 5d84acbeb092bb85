package com.valtano.base;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A job of the editor: the editor can wait for its jobs (their family is the editor).
 */
public abstract class EditorJob extends Job {
    protected final AppEditor _editor;

    public EditorJob(String name, AppEditor editor) {
        super(name);
        _editor = editor;
    }

    @Override
    public boolean belongsTo(Object family) {
        return family == _editor;
    }
}
