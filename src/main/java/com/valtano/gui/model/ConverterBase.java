package com.valtano.gui.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base for converters: {@link #getValue()} returns the converted value of the
 * wrapped value model, and changes of the wrapped value model are forwarded
 * with converted old and new values.
 */
public abstract class ConverterBase extends ValueModelBase implements Converter, PropertyChangeListener {
    private final ValueModel _valueModel;

    public ConverterBase(ValueModel valueModel) {
        _valueModel = valueModel;
        // Listens to every property of the wrapped model, not only the value property.
        _valueModel.addPropertyChangeListener(this);
    }

    @Override
    public ValueModel getValueModel() {
        return _valueModel;
    }

    @Override
    public Object getValue() {
        return convertFromSubject(_valueModel.getValue());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The old and new values are both converted, so convertFromSubject must accept null.
        fireValueChange(convertFromSubject(evt.getOldValue()), convertFromSubject(evt.getNewValue()));
    }
}
