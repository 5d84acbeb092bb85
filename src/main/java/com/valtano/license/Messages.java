/*
 * Holds the texts LicenseManager shows when the licence server's answer is empty or the server
 * cannot be reached.
 */
package com.valtano.license;

import org.eclipse.osgi.util.NLS;

/** The messages of com/valtano/license/messages.properties. */
public class Messages extends NLS {
    public static String LicenseManager_ServerAnswered;
    public static String LicenseManager_CannotReach;

    static {
        // Fills each static field from the bundle entry with the same name.
        NLS.initializeMessages("com.valtano.license.messages", Messages.class);
    }
}
