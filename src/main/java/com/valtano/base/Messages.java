/*
 * Holds the model's user-facing message texts as public static String fields, which NLS fills from
 * the messages bundle when the class is initialized, matching each field to the property key of
 * the same name. Callers read a field and pass it to NLS.bind where it has placeholders, as
 * ReposDelegate does.
 */
package com.valtano.base;

import org.eclipse.osgi.util.NLS;

/**
 * The model's own messages (com/valtano/base/messages.properties).
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS looks up through the class loader.
     */
    private static final String BUNDLE_NAME = "com.valtano.base.messages"; //$NON-NLS-1$

    public static String BaseNodeImpl_NameEmpty;
    public static String DependencyManager_BadReference;
    public static String DependencyManager_CannotRead;
    public static String DependencyManager_DeleteReferenced;
    public static String AppRuntimeImpl_Validation;
    public static String AppRuntimeImpl_ValidationFailed;
    public static String AppRuntimeImpl_ValidationOk;
    public static String AppRuntimeImpl_ValidationProblems;
    public static String AppRuntimeImpl_BuildingPropsFailed;
    public static String BaseNodeImpl_NameDuplicate;
    public static String BaseNodeImpl_NameBadCharacter;
    public static String BaseNodeImpl_NotAllowedUnder;
    public static String BaseNodeImpl_CannotPasteParent;
    public static String BaseNodeImpl_ValidationOk;
    public static String BaseNodeImpl_ValidationProblems;
    public static String BaseNodeImpl_CannotOpen;
    public static String AppRuntimeImpl_CannotRead;
    public static String AppRuntimeImpl_CannotSave;
    public static String AppRuntimeImpl_NoNodeType;
    public static String AppRuntimeImpl_NoFile;
    public static String AppRuntimeImpl_UnknownType;
    public static String TreeAction_Cut;
    public static String TreeAction_Delete;
    public static String TreeAction_Undelete;
    public static String TreeAction_Paste;
    public static String TreeAction_Move;
    public static String TreeAction_New;

    static {
        // Runs once at class initialization, so every field holds its text before any caller reads
        // it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is only a holder of static fields.
     */
    private Messages() {
    }
}
