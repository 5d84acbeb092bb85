package com.valtano.util;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of com.valtano.util (com/valtano/util/messages.properties).
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.valtano.util.messages"; //$NON-NLS-1$

    public static String AbstractBugReport_ServerAnswered;
    public static String AbstractBugReport_CannotSend;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
