package com.valtano.base;

/**
 * Counters of the runtime's work, read by tests to wait for the GUI to catch up.
 */
public class BaseCounters {
    // Node adds sent to trees, and those the trees have not yet carried out
    public int _treeAdds;
    public int _treeAddsRemaining;
}
