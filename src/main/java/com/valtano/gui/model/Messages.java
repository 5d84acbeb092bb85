/*
 * Loading the class fills the public static String fields from same-named keys of the
 * com.valtano.gui.model.messages bundle.
 */
package com.valtano.gui.model;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.valtano.gui.model.messages"; //$NON-NLS-1$

    public static String BeanPropertyNotFound;
    public static String PropertyCannotBeRead;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
