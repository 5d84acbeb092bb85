package com.valtano.base;

/**
 * Helpers for "/"-separated paths of names, such as a node's identifying path ("a/x/y").
 */
public class PathUtils {
    /** The number of non-empty components: "a/x/y" and "/a/x/y" have 3. */
    public static int getPathComponentCount(String path) {
        int count = 0;
        for (String component : path.split("/")) {
            if (!component.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** The first count components, joined by "/": 2 of "a/x/y" is "a/x". */
    public static String getFirstComponents(int count, String path) {
        StringBuilder sb = new StringBuilder();
        for (String component : path.split("/")) {
            if (component.isEmpty()) {
                continue;
            }
            if (count-- <= 0) {
                break;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(component);
        }
        return sb.toString();
    }
}
