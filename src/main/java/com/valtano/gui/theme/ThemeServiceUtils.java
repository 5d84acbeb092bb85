package com.valtano.gui.theme;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Utility methods for simplifying common usages for theme services.
 *
 */
public class ThemeServiceUtils
{

    /**
     * Obtain color through theme service
     *
     * @param colorKey
     *            key to look up color
     * @param defaultColorId
     *            fallback color id to use in case not found
     * @return theme specific color
     */
    public static Color getColorFromThemeService(String colorKey,
        int defaultColorId)
    {
        // Colors are looked up under the com.valtano.gui bundle when no bundle is given.
        return getColorFromThemeService("com.valtano.gui", colorKey,
            defaultColorId);
    }

    /**
     * Obtain color from theme service for a specific bundle
     *
     * @param bundleId
     *            bundle id for the requested color
     * @param colorKey
     *            key to look up color
     * @param defaultColorId
     *            fallback color id to use in case not found
     * @return theme specific color or default color if not found
     */
    public static Color getColorFromThemeService(String bundleId,
        String colorKey, int defaultColorId)
    {
        Color c = null;
        // The default system color is passed to the service and also used again below, so a null
        // from the service still ends in a usable color.
        IThemeService themeService = ThemeServiceExtensionManager.getInstance()
            .getThemeService();
        if (themeService != null)
        {
            c = themeService.getColor(bundleId, colorKey,
                Display.getDefault().getSystemColor(defaultColorId));
        }
        // Never returns null as long as defaultColorId is a valid SWT system color constant.
        return (c != null) ? c
            : Display.getDefault().getSystemColor(defaultColorId);
    }

    /**
     * Obtain color through theme service
     *
     * @param colorKey
     *            key to look up color
     * @return theme specific color
     */
    public static Color getColorFromThemeService(String colorKey)
    {
        return getColorFromThemeService("com.valtano.gui", colorKey);
    }

    /**
     * Obtain color from theme service for a specific bundle
     *
     * @param bundleId
     *            bundle id for the requested color
     * @param colorKey
     *            key to look up color
     * @return theme specific color or null if not found
     */
    public static Color getColorFromThemeService(String bundleId,
        String colorKey)
    {
        Color c = null;
        IThemeService themeService = ThemeServiceExtensionManager.getInstance()
            .getThemeService();
        if (themeService != null)
        {
            // Unlike the overload with a default id, this returns null when there is no service or
            // the color is unknown.
            c = themeService.getColor(bundleId, colorKey, null);
        }
        return c;
    }

    /**
     * Simple util to determine whether current theme is dark
     *
     * @return true if dark mode theme is active, false otherwise
     */
    public static boolean isDarkModeTheme()
    {
        IThemeService themeService = ThemeServiceExtensionManager.getInstance()
            .getThemeService();
        // Without a registered theme service the theme is reported as not dark.
        return (themeService != null) ? themeService.isDarkModeTheme() : false;
    }

}
