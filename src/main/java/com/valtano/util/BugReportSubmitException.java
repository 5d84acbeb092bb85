package com.valtano.util;

/**
 * A report could not be sent to the support server, or the server did not accept it.
 */
public class BugReportSubmitException extends Exception {
    private static final long serialVersionUID = 1L;

    public BugReportSubmitException(String message, Throwable cause) {
        super(message, cause);
    }
}
