package com.valtano.gui;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * A text editor whose set-up is the internal_init hook, called from the constructor: by default
 * files are read and saved by a SimpleDocumentProvider.
 */
public class SimpleEditor extends TextEditor {
    public SimpleEditor() {
        internal_init();
    }

    protected void internal_init() {
        setDocumentProvider(new SimpleDocumentProvider());
    }
}
