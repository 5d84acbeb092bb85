package com.valtano.base;

/**
 * The model's side of the bundle: it holds the one editor of the application.
 */
public class BasePlugin {
    public static final String ID = "com.valtano.gui";

    private static final BasePlugin _default = new BasePlugin();

    private volatile AppEditor _editor;

    public static BasePlugin getDefault() {
        return _default;
    }

    public static AppEditor getAppEditor() {
        return _default._editor;
    }

    public void registerEditor(AppEditor editor) {
        _editor = editor;
    }

    public void unregisterEditor() {
        _editor = null;
    }
}
