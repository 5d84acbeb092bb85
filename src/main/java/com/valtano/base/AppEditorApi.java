/*
 * Declares an empty public class that has no members.
 */
package com.valtano.base;

public class AppEditorApi {

}
