package com.valtano.gui.model;

/**
 * A value model whose value is converted from that of the model it wraps.
 */
public interface Converter extends ValueModel {
    /**
     * Convert a value from the bean representation to the display/editor
     * representation.
     * 
     * @param subjectValue value to convert
     * @return the value
     */
    Object convertFromSubject(Object subjectValue);

    /**
     * Get the value model that is being adapted.
     * 
     * @return value model
     */
    ValueModel getValueModel();
}
