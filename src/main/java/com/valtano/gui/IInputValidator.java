package com.valtano.gui;

/**
 * Validates String input.
 */
public interface IInputValidator {
    /**
     * Validates the String.
     */
    public void validateText(String newText);
}
