package com.valtano.base;

/**
 * The GUI side of a node type, made by BaseTypeNode.getGuiHandler from the type's handler class.
 */
public interface BaseGuiHandler {
    /** The IWorkbenchAdapter for the type's nodes. */
    Object getWorkbenchAdapter();

    /** Releases the command handlers the handler registered. */
    void close();
}
