package com.valtano.gui.theme;

import com.valtano.gui.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Registry for reading theme service data from extension points.
 *
 */
public class ThemeServiceExtensionManager
{
    public static final String THEME_SERVICE_EXTENSION_POINT = "com.valtano.gui.themeServiceExtension";
    public static final String THEME_SERVICE_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "themeService";
    public static final String ATTRIBUTE_CLASS = "class";

    /**
     * Lazily created without synchronization, so first access is expected from a single thread
     * such as the UI thread.
     */
    private static ThemeServiceExtensionManager singleton = null;

    public static ThemeServiceExtensionManager getInstance()
    {
        if (singleton == null)
        {
            singleton = new ThemeServiceExtensionManager();
        }
        return singleton;
    }

    private IThemeService themeService;

    private ThemeServiceExtensionManager()
    {
    }

    /**
     * A found service is kept; a null result is not cached, so each call retries the registry
     * until a service is found.
     */
    public IThemeService getThemeService()
    {
        if (themeService == null)
        {
            themeService = loadThemeService();
        }
        return themeService;
    }

    private IThemeService loadThemeService()
    {
        IThemeService themeService = null;
        // Obtain the theme service extension point
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry
            .getExtensionPoint(THEME_SERVICE_EXTENSION_POINT);

        // No extension point registered means no theme service; callers fall back to system
        // colors.
        if (point == null)
        {
            return null;
        }
        else
        {
            // Obtain registered extensions
            IExtension[] extensions = point.getExtensions();

            // For all extensions
            for (IExtension ext : extensions)
            {
                // Obtain list of metadata for all available configurable
                // elements
                IConfigurationElement[] configurableElements = ext
                    .getConfigurationElements();
                // For all configurable elements
                for (IConfigurationElement configElement : configurableElements)
                {
                    // Obtain name of metadata
                    String configElementName = configElement.getName();
                    // Only elements named themeService are considered; other element names in the
                    // same extension are ignored.
                    if (THEME_SERVICE_EXTENSION_POINT_CONFIGURABLE_ELEMENT
                        .equals(configElementName))
                    {
                        try
                        {
                            // Create Object from string representation of class
                            // specified in ATTRIBUTE_CLASS property
                            // The attribute class of the configurable element
                            // specified in ATTRIBUTE_CLASS should implement
                            // IThemeService
                            Object instance = configElement
                                .createExecutableExtension(ATTRIBUTE_CLASS);
                            // Instances that do not implement IThemeService are silently skipped.
                            if (instance instanceof IThemeService)
                            {
                                // At most one theme service may be contributed across all
                                // extensions; a second one fails the whole lookup.
                                if (themeService == null)
                                {
                                    themeService = (IThemeService)instance;
                                }
                                else
                                {
                                    throw new RuntimeException(
                                        Messages.ThemeServiceExtensionMgr_errorMultipleService);
                                }
                            }
                        }
                        catch (CoreException e)
                        {
                            // A failure to instantiate any contributed class aborts loading rather
                            // than skipping that contribution.
                            throw new RuntimeException(
                                Messages.ThemeServiceExtensionMgr_errorLoading,
                                e);
                        }
                    }
                }
            }
            return themeService;
        }
    }
}
