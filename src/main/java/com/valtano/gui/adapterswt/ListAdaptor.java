package com.valtano.gui.adapterswt;

import com.valtano.base.BaseNode;
import com.valtano.gui.model.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

/**
 * Supports showing a live list of nodes, and hooking up selection behavior to a ValueModel.
 */
public final class ListAdaptor {
    protected ValueModel _valueModel;

    protected org.eclipse.swt.widgets.List _list;

    protected Object[] _values;

    protected java.util.List _selectedValues;

    public ListAdaptor(org.eclipse.swt.widgets.List list, ValueModel vm, Object[] values,
            java.util.List selectedValues) {
        // Each value must be a BaseNode, or the cast below throws during construction.
        _values = values;
        _selectedValues = selectedValues;
        _valueModel = vm;
        _list = list;

        // Show each node by its name
        for (int i = 0; i < _values.length; i++) {
            BaseNode node = (BaseNode) _values[i];
            _list.add(node.getName());
        }

        setListWidget(_valueModel.getValue());

        // Set the value when it is changed
        _valueModel.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setListWidget(evt.getNewValue());
            }
        });

        // When the widget is modified set the value in the model
        _list.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // A fresh list is built on every selection so the model receives a new object each
                // time, in the same order as _values.
                _selectedValues = new ArrayList();
                for (int i = 0; i < _values.length; i++) {
                    if (_list.isSelected(i)) {
                        _selectedValues.add(_values[i]);
                    }
                }
                _valueModel.setValue(_selectedValues);
            }
        });
    }

    /**
     * Shows the list of selected values that the model holds (null selects nothing); matching uses
     * identity, and items that the list leaves out are deselected.
     */
    protected void setListWidget(Object value) {
        if (!_list.isDisposed()) {
            _selectedValues = value != null ? (java.util.List) value : new ArrayList();
            _list.deselectAll();
            int selectedLen = _selectedValues.size();
            for (int i = 0; i < selectedLen; i++) {
                for (int j = 0; j < _values.length; j++) {
                    if (_values[j] == _selectedValues.get(i)) {
                        _list.select(j);
                    }
                }
            }

        }
    }

}
