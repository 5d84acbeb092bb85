package com.valtano.base;

/**
 * Finds the application's editor from anywhere.
 */
public class AppEditorHelper {
    /** The editor registered with the base plugin, or null before one has been made. */
    public static AppEditor getEditor() {
        return BasePlugin.getAppEditor();
    }
}
