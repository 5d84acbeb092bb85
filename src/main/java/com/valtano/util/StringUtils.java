package com.valtano.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {
    /** True for null and for the empty string. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The string without leading and trailing white space; null stays null. */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
