package com.valtano.gui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GuiPlugin extends AbstractUIPlugin {
    public static ImageDescriptor getImageDescriptor(String key) { return null; } // TODO-GAP
}
