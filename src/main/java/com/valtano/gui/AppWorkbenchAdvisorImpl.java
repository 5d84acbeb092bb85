/*
 * Workbench advisor that runs the GuiAppEditor as a standalone application. It marks the editor
 * standalone and sets default window icons from the product's windowImages property during
 * initialize. It registers the IDE adapters before startup and disposes the editor after shutdown.
 * Workbench errors go to one lazily made handler that prints them to standard error.
 */
package com.valtano.gui;

import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workbench advisor for the standalone application.
 */
abstract public class AppWorkbenchAdvisorImpl extends WorkbenchAdvisor {
    private static final Logger _log = LoggerFactory.getLogger(AppWorkbenchAdvisorImpl.class);
    protected GuiAppEditor _editor;

    /**
     * Error handler that will (optionally) print to standard error
     */
    protected AbstractStatusHandler _errorHandler;

    public AppWorkbenchAdvisorImpl(GuiAppEditor editor) {
        _editor = editor;
        _editor.setStandalone(true);
    }

    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);

        // Use the classloader which loaded this application as the context
        // classloader of this thread.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

        IProduct product = _editor.getCapabilities();

        // windowImages is a comma-separated list of paths inside the product's defining bundle.
        String windowImages = product.getProperty("windowImages"); //$NON-NLS-1$
        if (windowImages != null) {
            Bundle bundle = product.getDefiningBundle();
            StringTokenizer st = new StringTokenizer(windowImages, ","); //$NON-NLS-1$
            ArrayList<URL> imageList = new ArrayList<>(10);
            while (st.hasMoreTokens()) {
                String windowImage = st.nextToken().trim();
                // FileLocator.find returns null for a path it cannot locate, and that null is
                // still added to the list.
                URL url = FileLocator.find(bundle, new Path(windowImage), null);
                imageList.add(url);
            }
            URL[] windowImageURLs =
                imageList.toArray(new URL[imageList.size()]);
            // If the property yields no tokens, for example when it holds only commas, the array
            // is empty and the default images are left unchanged.
            if (windowImageURLs != null && windowImageURLs.length > 0) {
                final ImageDescriptor[] windowImageDescriptors =
                    new ImageDescriptor[windowImageURLs.length];
                Image[] windowIcons = new Image[windowImageURLs.length];
                for (int i = 0; i < windowImageDescriptors.length; i++) {
                    windowImageDescriptors[i] =
                        ImageDescriptor.createFromURL(windowImageURLs[i]);
                    windowIcons[i] = windowImageDescriptors[i].createImage();
                }
                Window.setDefaultImages(windowIcons);
            }
        }
    }

    // Register the IDE adapters
    @Override
    public void preStartup() {
        super.preStartup();
        // Registers the IDE's workspace adapters before the workbench starts.
        IDE.registerAdapters();
    }

    @Override
    public void postShutdown() {
        // The editor is disposed only once the workbench has shut down, and the reference is then
        // cleared.
        _editor.dispose();
        _editor = null;
    }

    public IAdaptable getDefaultPageInput() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Each new page opens on the workspace root.
        return workspace.getRoot();
    }

    @Override
    public AbstractStatusHandler getWorkbenchErrorHandler() {
        // Created once and reused; every status is printed, whatever its style, rather than shown
        // in a dialog.
        if (_errorHandler == null) {
            _errorHandler = new AbstractStatusHandler() {
                @Override
                public void handle(StatusAdapter statusAdapter, int style) {
                    printstatus(statusAdapter.getStatus());
                }
            };
        }
        return _errorHandler;
    }

    private void printstatus(IStatus status) {
        if (isPrintStatus(status)) {
            System.err.println(status);
            if (status.getException() != null)
                status.getException().printStackTrace(System.err);
        }
    }

    /**
     * Check whether the status should be printed; "Widget is disposed" errors
     * are suppressed.
     * 
     * @param status
     */
    private boolean isPrintStatus(IStatus status) {

        // Only errors whose text contains this phrase are hidden; the same text at warning or info
        // severity is still printed.
        if (status.getSeverity() == IStatus.ERROR
            && status.toString()
                .contains("Widget is disposed")) //$NON-NLS-1$
            return false;

        return true;
    }

}
