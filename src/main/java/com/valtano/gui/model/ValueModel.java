package com.valtano.gui.model;

import java.beans.PropertyChangeListener;

public interface ValueModel {

    /**
     * Property name used for all value change events and filtered listeners.
     */
    String PROPERTYNAME_VALUE = "value";

    Object getValue();

    void setValue(Object value);

    /**
     * Adds a PropertyChangeListener that is invoked only for changes of the
     * {@link #PROPERTYNAME_VALUE} property.
     */
    void addValueChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);
}
