package com.valtano.gui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator of com.valtano.gui. Its image registry serves the shared images of the
 * GUI (GuiImages keys) from the bundle's icons folder.
 */
public class GuiPlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.valtano.gui";

    private static GuiPlugin _plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        _plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        _plugin = null;
        super.stop(context);
    }

    public static GuiPlugin getDefault() {
        return _plugin;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        putImage(reg, GuiImages.CUT_KEY, "icons/cut.png");
        putImage(reg, GuiImages.COPY_KEY, "icons/copy.png");
        putImage(reg, GuiImages.PASTE_KEY, "icons/paste.png");
        putImage(reg, GuiImages.DELETE_KEY, "icons/delete.png");
    }

    private static void putImage(ImageRegistry reg, String key, String path) {
        reg.put(key, imageDescriptorFromPlugin(PLUGIN_ID, path));
    }

    /**
     * The image descriptor of a GuiImages key, or null for an unknown key.
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }
}
