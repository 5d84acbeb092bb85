package com.valtano.base;

/**
 * The top node of a main node file (e.g. /proj/maps/a.xml); its name is the file's name.
 */
public interface BaseMainNode extends BaseNode {
    /** The file's workspace path without its extension, e.g. /proj/maps/a */
    String getFullIdentifyingPath();

    /** True while it has changes that are not in its file. */
    boolean isDirty();

    /** Writes it to its file. */
    void uiSave();
}
