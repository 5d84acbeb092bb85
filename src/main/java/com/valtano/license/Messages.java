package com.valtano.license;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of com.valtano.license (com/valtano/license/messages.properties).
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.valtano.license.messages"; //$NON-NLS-1$

    public static String LicenseManager_ServerAnswered;
    public static String LicenseManager_CannotReach;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
