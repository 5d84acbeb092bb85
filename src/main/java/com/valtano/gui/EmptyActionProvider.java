package com.valtano.gui;

import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Just a provider that prevents the creation of all the "standard" and
 * "group" items.
 * 
 * 
 */
public class EmptyActionProvider extends CommonActionProvider
{
}
