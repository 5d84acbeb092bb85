package com.valtano.base;

/**
 * A paste or drop that cannot be done. Only some are worth telling the user about (isShowUser);
 * the others are just logged.
 */
public class PasteException extends Exception {
    private static final long serialVersionUID = 1L;

    protected final boolean _showUser;

    public PasteException(String message, boolean showUser) {
        super(message);
        _showUser = showUser;
    }

    public boolean isShowUser() {
        return _showUser;
    }
}
