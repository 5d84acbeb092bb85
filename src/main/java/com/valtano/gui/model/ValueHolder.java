/*
 * Stores one object and fires a value change when setValue passes a different reference; equal but
 * distinct objects still count as a change.
 */
package com.valtano.gui.model;

public class ValueHolder extends ValueModelBase {

    private Object _value;

    @Override
    public void setValue(Object value) {
        Object oldValue = getValue();
        if (oldValue == value) {
            return;
        }
        _value = value;
        fireValueChange(oldValue, value);
    }

    @Override
    public Object getValue() {
        return _value;
    }

}
