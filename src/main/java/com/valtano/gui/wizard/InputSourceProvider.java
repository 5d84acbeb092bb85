/*
 * Supplies a SAX InputSource from which XML can then be parsed.
 */
package com.valtano.gui.wizard;

import org.xml.sax.InputSource;

public interface InputSourceProvider
{
    public InputSource getInputSource();
}
