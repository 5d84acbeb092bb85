package com.valtano.base;

/**
 * A node's name is already used by one of its siblings.
 */
public class DuplicateNameException extends Exception {
    private static final long serialVersionUID = 1L;

    public DuplicateNameException(String message) {
        super(message);
    }
}
