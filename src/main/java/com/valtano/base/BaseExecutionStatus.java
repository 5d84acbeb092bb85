package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * The statuses that running a main node produced; the editor keeps one per main node.
 */
public class BaseExecutionStatus {
    protected final List<IStatus> _statuses = new ArrayList<>();

    /** Adds the statuses of a later run to these. */
    public void add(BaseExecutionStatus status) {
        _statuses.addAll(status._statuses);
    }
}
