package com.valtano.base;

/**
 * A form that shows and edits a node's properties (the GUI's forms implement it).
 */
public interface BaseForm {
    void setEditor(AppEditor editor);
}
