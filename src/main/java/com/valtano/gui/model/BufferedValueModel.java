/*
 * Holds edits back from a subject value model: setValue only stores into a buffer, getValue
 * prefers the buffer while buffering, commit writes the buffer through to the subject, and flush
 * discards it.
 */
package com.valtano.gui.model;

public class BufferedValueModel extends ValueModelBase {
    private final ValueModel _subject;

    private Object _bufferedValue;

    private boolean _isBuffering;

    public BufferedValueModel(ValueModel subject) {
        _subject = subject;
    }

    @Override
    public Object getValue() {
        return _isBuffering ? _bufferedValue : _subject.getValue();
    }

    @Override
    public void setValue(Object value) {
        _bufferedValue = value;
        _isBuffering = true;
    }

    public boolean isBuffering() {
        return _isBuffering;
    }

    public void commit() {
        if (_isBuffering) {
            _isBuffering = false;
            _subject.setValue(_bufferedValue);
        }
    }

    /**
     * Cancel a buffered state and fire a change from the buffered value to the
     * subject's value.
     */
    public void flush() {
        // Read before and after clearing the flag, so with buffer "b" and subject "a" the event
        // goes from "b" to "a".
        Object oldValue = getValue();
        _isBuffering = false;
        Object newValue = getValue();
        fireValueChange(oldValue, newValue);
    }

    public void release() {
    }

    public ValueModel getSubject() {
        return _subject;
    }

}
