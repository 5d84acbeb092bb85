package com.valtano.gui.adapterswt;

import com.valtano.gui.model.ValueModel;
import com.valtano.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/*
 * This provides a way to get boolean values into and out of a swt button
 */
public final class ButtonAdaptor {
    protected ValueModel _valueModel;

    protected Button _button;

    public ButtonAdaptor(Button butt, ValueModel vm) {
        _valueModel = vm;
        _button = butt;

        // The widget starts from the model's current value before either listener is attached, so
        // no listener fires for this initial state.
        setButtonWidget(_valueModel.getValue());

        // Keep the button in sync with the model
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
                 * Set the value immediately when the user changes the selection of the
                 * button.
                 */
                _valueModel.setValue(new Boolean(_button.getSelection()));
            }
        });
    }

    /**
     * Only Boolean.TRUE checks the button; null, FALSE or any other value leaves it unchecked.
     */
    protected void setButtonWidget(Object value) {
        // Model changes can arrive after the widget is disposed, and setting selection on a
        // disposed widget would fail.
        if (!_button.isDisposed()) {
            _button.setSelection(Util.equalsWithNull(Boolean.TRUE, value));
        }
    }
}
