package com.valtano.base;

/**
 * A node that tells trees whether it has children, so they need not ask for them.
 */
public interface HasChildrenToShow {
    boolean hasChildrenToShow();
}
