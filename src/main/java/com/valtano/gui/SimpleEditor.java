package com.valtano.gui;

import org.eclipse.ui.editors.text.TextEditor;

public class SimpleEditor extends TextEditor {
    protected void internal_init() { } // TODO-GAP
}
