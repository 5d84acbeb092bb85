package com.valtano.gui;

/**
 * This is just a marker interface
 * 
 * The commands can be enabled/disabled when they are normally hidden. The entry
 * needs to be hidden normally with an activity pattern binding - then when it is
 * enabled using the visibleWhen menu extension it works.
 */
public interface EnableCommandsForResources
{
}
