package com.valtano.gui.adapterswt;

import com.valtano.gui.IInputValidator;
import com.valtano.gui.model.BufferedValueModel;
import com.valtano.gui.model.ValueModel;
import com.valtano.util.StringUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Basic ability to get/set values in a model from text widget. Bind to a buffered value model
 * to make contents of widget validated and buffered. Bind to regular value model to make
 * contents of widget real-time updatable.
 */
public class TextAdaptor {
    protected ValueModel _valueModel;

    protected BufferedValueModel _bufferedValueModel;

    protected Text _text;

    private IInputValidator _validator;

    public TextAdaptor(Text text, ValueModel vm) {
        this(text, vm, null);
    }

    public TextAdaptor(Text text, ValueModel vm, final IInputValidator validator) {
        // Edits go only to the buffer; the wrapped model changes only when commit runs on
        // traversal or focus loss.
        _bufferedValueModel = new BufferedValueModel(vm);
        _valueModel = vm;
        _text = text;
        _validator = validator;

        // The widget is filled before the modify listener exists, so the initial text is not
        // pushed back into the buffer.
        setTextWidget(_valueModel.getValue());

        // If the underlying value in the valueModel has changed, set the widget text to
        // reflect
        // the new value. Don't notify when the widget text changes, because this would
        // cause the ValueModel to be marked as modified.
        vm.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Skipping equal text avoids setText, which would fire the modify listener and
                // rewrite the buffer, and would also reset the caret while the user types.
                if (!_text.isDisposed() && !isTextEqual(evt.getNewValue())) {
                    setTextWidget(evt.getNewValue());
                }
            }
        });

        // Any time the text widget gets modified set the value into the bufferedValuemodel
        _text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String textValue = _text.getText();
                // An empty field is treated as null, so committing a cleared field stores null.
                if (StringUtils.isEmpty(textValue)) {
                    textValue = null;
                }

                if (_validator != null) {
                    // The validator's result is ignored; the text reaches the buffer either way.
                    _validator.validateText(textValue);
                }
                _bufferedValueModel.setValue(textValue);
            }
        });

        // Commit on traversal, except arrow-key traversal
        _text.addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Arrow traversal only moves within the widget, so it is not treated as leaving
                // the field.
                if (event.detail != SWT.TRAVERSE_ARROW_NEXT && event.detail != SWT.TRAVERSE_ARROW_PREVIOUS) {
                    _bufferedValueModel.commit();
                }
            }
        });

        // Commit on focus lost
        _text.addListener(SWT.FocusOut, new Listener() {

            @Override
            public void handleEvent(Event event) {
                _bufferedValueModel.commit();
            }
        });
    }

    protected boolean isTextEqual(Object text) {
        // A null model value equals empty text, matching setTextWidget, which shows null as "".
        if (text == null) {
            if (_text.getText() == null || _text.getText().isEmpty()) {
                return true;
            }
            return false;
        }
        if (_text.getText() != null && _text.getText().equals(text.toString())) {
            return true;
        }
        return false;
    }

    protected void setTextWidget(Object text) {
        if (text == null) {
            _text.setText("");
        } else {
            _text.setText(text.toString());
        }
    }

    /**
     * This is used when you want the user to be able to alter the data directly and for
     * that data to be absorbed immediately into the data model. This makes most sense when
     * you are dealing with searches or things that involve real-time activity as a result
     * of changing the data. You can also use this when you are putting a component into a
     * table and modified events occur at a very fine-grained level such as every key
     * press. <br>
     * This method is not used if you don't desire the data to be modifiable. In that case
     * if you are propagating the values along both directions, that logic will occur
     * automatically within the ValueModel.
     */
    public ValueModel getValueModel() {
        return _valueModel;
    }

    /**
     * This is used in table scenarios or dialog scenarios where control must provide a way
     * to hold user changes to the data until the appropriate time to absorb those changes
     * into the data model. This is determined by the controller itself. <br>
     * This method is not used if you don't desire the data to be modifiable. In that case
     * if you are propagating the values along both directions, that logic will occur
     * automatically within the ValueModel.
     */
    public BufferedValueModel getBufferedValueModel() {
        return _bufferedValueModel;
    }
}
