package com.valtano.base;

/**
 * A name that a node or a file cannot have; the message says why.
 */
public class InvalidNameException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The name is empty */
    public static final int EMPTY = 4;
    /** The name holds a character a file name cannot have */
    public static final int BAD_CHARACTER = 1;
    /** A sibling has the name */
    public static final int DUPLICATE = 2;

    protected final int _reason;

    public InvalidNameException(String message, int reason) {
        super(message);
        _reason = reason;
    }

    public int getReason() {
        return _reason;
    }
}
