/*
 * Form variant whose name field is editable, set before setupPanel reads it.
 */
package com.valtano.gui;

/**
 * A form whose name field is editable.
 * 
 */

public class BaseNodeEditForm extends BaseNodeForm {

    public BaseNodeEditForm() {
        _editableName = true;
    }
}
