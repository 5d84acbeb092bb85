/*
 * Supplies listener registration and event firing for value models through one
 * PropertyChangeSupport, leaving getValue and setValue to subclasses.
 */
package com.valtano.gui.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ValueModelBase implements ValueModel {
    private final PropertyChangeSupport _pcs;

    public ValueModelBase() {
        _pcs = new PropertyChangeSupport(this);
    }

    @Override
    public void addValueChangeListener(PropertyChangeListener valueChangeListener) {
        _pcs.addPropertyChangeListener(PROPERTYNAME_VALUE, valueChangeListener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        _pcs.addPropertyChangeListener(propertyChangeListener);
    }

    public void fireValueChange(Object oldValue, Object newValue) {
        // PropertyChangeSupport drops the event when both values are non-null and equal; a null on
        // either side always fires.
        _pcs.firePropertyChange(PROPERTYNAME_VALUE, oldValue, newValue);
    }

}
