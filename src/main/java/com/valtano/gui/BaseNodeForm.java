/*
 * Lays out a name field and a description field for a BaseNode, with the name's component type
 * chosen by _editableName.
 */
package com.valtano.gui;

import static com.valtano.base.Messages.BaseNodeImpl_NameEmpty;

/**
 * A form that displays and allows editing of the name and description of a
 * BaseNode object.
 * 
 */

public class BaseNodeForm extends AbstractForm {
    /**
     * Whether the name is editable or not (dependent on whether we're display
     * the property pane for a "new" object or an existing one. In the base
     * class, descendants can modify this.
     */
    protected boolean _editableName;

    public BaseNodeForm() {
    }

    public void setupPanel() {

        addTitle(Messages.BaseNodeForm_Name);
        int compType;
        if (_editableName) {
            compType = COMP_TEXT;
        }
        else {
            // Can't change the name on an existing object
            compType = COMP_TEXT_READONLY;
        }

        addFieldw(getFieldComp("name", compType, _editableName ? this::checkName : null), FIELD0ALLW); //$NON-NLS-1$

        addTitle(Messages.BaseNodeForm_Description);
        addFieldw(getFieldComp("description", COMP_TEXT), FIELD0ALLW); //$NON-NLS-1$
    }

    /**
     * An empty name is refused on the sheet with its message, which keeps OK off until there is a
     * name.
     */
    protected void checkName(String name) {
        if (_messageWrapper != null) {
            _messageWrapper.setErrorMessage(name == null || name.trim().isEmpty()
                    ? BaseNodeImpl_NameEmpty : null);
        }
    }

    @Override
    public void afterSetup() {
        if (_editableName) {
            checkName(getObject().getName());
        }
    }
}
