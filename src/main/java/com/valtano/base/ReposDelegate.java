package com.valtano.base;

import org.eclipse.osgi.util.NLS;

/**
 * Rules for the names of things kept in the repository (the workspace): a main node's name is its
 * file's name, so it must make a file name.
 */
public class ReposDelegate {
    /** Characters that a file name cannot hold on any of the supported systems */
    public static final String BAD_CHARACTERS = "/\\:*?\"<>|";

    public static void checkName(String name) throws InvalidNameException {
        if (name == null || name.trim().isEmpty()) {
            throw new InvalidNameException(Messages.BaseNodeImpl_NameEmpty, InvalidNameException.EMPTY);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (BAD_CHARACTERS.indexOf(c) >= 0 || Character.isISOControl(c)) {
                throw new InvalidNameException(NLS.bind(Messages.BaseNodeImpl_NameBadCharacter, name,
                        String.valueOf(c)), InvalidNameException.BAD_CHARACTER);
            }
        }
    }
}
