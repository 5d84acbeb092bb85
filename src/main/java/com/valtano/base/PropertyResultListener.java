package com.valtano.base;

/**
 * Told how a property sheet ended: true when its changes were applied, false when cancelled.
 */
public interface PropertyResultListener {
    void result(boolean ok);
}
