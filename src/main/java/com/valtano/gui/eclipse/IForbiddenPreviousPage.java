package com.valtano.gui.eclipse;

/**
 * Marker interface for a wizard page.
 */
public interface IForbiddenPreviousPage {

    // marker interface
}
