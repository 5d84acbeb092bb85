package com.valtano.gui.adapterswt;

import com.valtano.gui.NodePropertyChangeHandler;
import com.valtano.gui.model.ValueModel;
import com.valtano.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A Combo based widget with values and labels.
 */
public final class ComboAdaptor {
    protected ValueModel _valueModel;

    protected Combo _combo;

    protected Object[] _values;

    protected NodePropertyChangeHandler.Validator validator;

    private boolean restoreInProgress = false;

    // Values are comprised of pairs, label, value

    public ComboAdaptor(Combo combo, ValueModel vm, Object[] values) {
        _valueModel = vm;
        _combo = combo;

        setValues(values);

        setValue(_valueModel.getValue());

        // Set the value when it is changed
        _valueModel.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setValue(evt.getNewValue());
            }
        });

        // When the widget is modified set the value in the model
        _combo.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (restoreInProgress) {
                    // Don't process the rollback to the original value
                    return;
                }
                if (validator != null) {
                    if (validator.validate(getSelectedValue())) {
                        _valueModel.setValue(getSelectedValue());
                    } else {
                        // Re-selecting the model's value fires another Selection event; the flag
                        // makes the handler ignore it instead of validating the rollback.
                        restoreInProgress = true;
                        try {
                            setValue(_valueModel.getValue());
                        } finally {
                            restoreInProgress = false;
                        }
                    }
                } else {
                    _valueModel.setValue(getSelectedValue());
                }
            }
        });
    }

    public void setValidator(NodePropertyChangeHandler.Validator validator) {
        this.validator = validator;
    }

    public Object getSelectedValue() {
        // Entries are label/value pairs, so combo index n maps to the value at 2n+1. With no
        // selection the index is -1, which reads slot -1 and throws.
        Object value = _values[_combo.getSelectionIndex() * 2 + 1];
        // An empty-string value stands for null in the model, mirroring how setValue maps null to
        // "".
        if (value.equals("")) {
            value = null;
        }
        return value;
    }

    public static void setValue(Combo combo, Object value, Object[] values) {
        int comboInd = 0;
        // Walks the pairs, with comboInd counting labels; when several values match, the last
        // match stays selected. If none match, the selection is left as it was.
        for (int i = 0; i < values.length; i += 2) {
            if (value == null) {
                value = "";
            }
            if (Util.equalsWithNull(value, values[i + 1])) {
                combo.select(comboInd);
            }
            comboInd++;
        }
    }

    public void setValue(Object value) {
        if (!_combo.isDisposed()) {
            ComboAdaptor.setValue(_combo, value, _values);
        }
    }

    public Combo getComboWidget() {
        return _combo;
    }

    /**
     * Replaces all labels, so any previous selection is lost until setValue is called again.
     */
    public void setValues(Object[] values) {
        _values = values;
        _combo.removeAll();
        for (int i = 0; i < _values.length; i += 2) {
            _combo.add(_values[i].toString());
        }
    }

    public ValueModel getValueModel() {
        return _valueModel;
    }

    public Object[] getValues() {
        return _values;
    }
}
