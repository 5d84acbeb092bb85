package com.valtano.base;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Names of the persistent properties the program keeps on resources.
 */
public class BaseResourceProperties {
    /** A resource's place among its siblings in the navigator (an integer) */
    public static final QualifiedName ORDER = new QualifiedName(BasePlugin.ID, "order");
}
