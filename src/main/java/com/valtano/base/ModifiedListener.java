package com.valtano.base;

/**
 * Told when a main node becomes dirty or clean (the editor keeps one per main node).
 */
public interface ModifiedListener {
    void modified(BaseMainNode node);
}
