/*
 * Holds the texts of a BugReportSubmitException: the server refused the report, or it could not be
 * sent.
 */
package com.valtano.util;

import org.eclipse.osgi.util.NLS;

/** The messages of com/valtano/util/messages.properties. */
public class Messages extends NLS {
    public static String AbstractBugReport_ServerAnswered;
    public static String AbstractBugReport_CannotSend;

    static {
        // Fills each static field from the bundle entry with the same name.
        NLS.initializeMessages("com.valtano.util.messages", Messages.class);
    }
}
