package com.valtano.util;

import java.util.Locale;

/**
 * The operating system the program runs on, from the os.name system property.
 */
public class SystemUtils {
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static final boolean IS_OS_MAC = OS_NAME.startsWith("mac");
    /** Mac OS X and its successors (os.name "Mac OS X"). */
    public static final boolean IS_OS_MAC_OSX = OS_NAME.startsWith("mac os x");
    public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("windows");
}
