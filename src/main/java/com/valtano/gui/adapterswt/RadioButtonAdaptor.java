package com.valtano.gui.adapterswt;

import com.valtano.gui.model.ValueModel;
import com.valtano.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This provides a way to select (and deselect) values in a model.
 */
public final class RadioButtonAdaptor {
    protected ValueModel _valueModel;

    protected Button _button;

    protected Object _value;

    public RadioButtonAdaptor(Button butt, ValueModel vm, Object value) {
        _valueModel = vm;
        _button = butt;
        _value = value;

        // Initial state is taken from the model before the listeners are attached.
        setButtonWidget(_valueModel.getValue());

        _valueModel.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setButtonWidget(evt.getNewValue());
            }
        });

        _button.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                /*
                 * Set the value immediately when the user selects the button; the button
                 * that loses the selection gets this event too and leaves the model alone.
                 */
                if (_button.getSelection()) {
                    _valueModel.setValue(value);
                }
            }
        });
    }

    protected void setButtonWidget(Object value) {
        if (!_button.isDisposed()) {
            // The button is checked only when the model holds this button's value; null matches a
            // null value.
            _button.setSelection(Util.equalsWithNull(_value, value));
        }
    }
}
