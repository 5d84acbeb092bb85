/*
 * A base for SWT property editors that keeps the widget in step with a ValueModel in both
 * directions. Edits made through setValue go to the subclass hook and then out to the value model.
 * Changes reported by the value model come back through propertyChange and reach only the subclass
 * hook, so they are not written back to the model. A second, optional value model supplies the
 * target object, which setTargetObject receives first when that model is set and again on each
 * later change.
 */
package com.valtano.gui;

import com.valtano.gui.model.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Control;

/**
 * Base property editor that notifies its listeners of "value" changes and
 * follows a value model and, optionally, a target object value model.
 */
public class AbstractPropertyEditor implements PropertyChangeListener {

    /**
     * Only "value" events are fired through this support; listeners are registered with the add
     * and remove methods below.
     */
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    protected Control editor;

    /**
     * This changes how propertyChange filters events. When it is false, target-model events are
     * ignored and events of any name from the value model are accepted.
     */
    protected boolean _needsTargetObject;

    public Control getEditor() {
        return editor;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(Object oldValue, Object newValue) {
        listeners.firePropertyChange("value", oldValue, newValue);
    }

    public void setNeedsTargetObject(boolean needs) {
        _needsTargetObject = needs;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
        setValueSubclass(value);

        // The model is written only after the subclass has shown the value. Without a model set,
        // the value stays local to the editor.
        if (_valueModel != null) {
            _valueModel.setValue(value);
        }
    }

    private void setValueInternal(Object value) {
        setValueSubclass(value);
    }

    // This is the version of setValue that is used internally that does
    // not cause the value model to be updated. It is called when
    // this is notified of a change from the value model.
    public void setValueSubclass(Object value) {
    }

    public String getAsText() {
        return null;
    }

    public void setValueModel(ValueModel valueModel) {
        _valueModel = valueModel;
        // The editor registers itself with the model, so a model change reaches propertyChange and
        // then setValueSubclass.
        valueModel.addValueChangeListener(this);
    }

    public void setTargetObjectValueModel(ValueModel targetObjectValueModel) {
        _targetObjectValueModel = targetObjectValueModel;
        targetObjectValueModel.addValueChangeListener(this);
        // The current target is pushed straight away, so the subclass has it before the model
        // reports any change.
        setTargetObject(_targetObjectValueModel.getValue());
    }

    public void setTargetObject(Object targetObject) {
    }

    private ValueModel _valueModel;

    private ValueModel _targetObjectValueModel;

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // When a target object is needed, only "value" events are handled
        if (_needsTargetObject) {
            if (!evt.getPropertyName().equals("value")) {
                return;
            }

            if (evt.getSource() == _targetObjectValueModel) {
                setTargetObject(evt.getNewValue());
            }
        }

        // Value-model events go to setValueSubclass rather than setValue, which keeps a model
        // change from being written back into the model.
        if (evt.getSource() == _valueModel) {
            setValueInternal(evt.getNewValue());
        }
    }

    public ValueModel getValueModel() {
        return _valueModel;
    }

    public ValueModel getTargetObjectValueModel() {
        return _targetObjectValueModel;
    }
}
