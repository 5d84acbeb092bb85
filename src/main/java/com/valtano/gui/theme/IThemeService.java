package com.valtano.gui.theme;

import org.eclipse.swt.graphics.Color;

/**
 * Themed based value and color service.
 *
 */
public interface IThemeService
{
    /**
     * Callers without a theme service treat this as false.
     */
    public boolean isDarkModeTheme();

    /**
     * Obtain theme color based on provided properties
     *
     * @param bundleId
     *            bundle id where the requested color id is mapped
     * @param colorId
     *            the requested color id
     * @param defaultValue
     *            value to return in case requested color id is unknown
     * @return color based on the active theme
     */
    public Color getColor(String bundleId, String colorId, Color defaultValue);

    /**
     * Obtain theme color based on provided color id
     *
     * @param bundleId
     * @param colorId
     * @return color based on the active theme
     */
    default Color getColor(String bundleId, String colorId)
    {
        // A null default means an unknown color id can yield null, so callers must handle a null
        // result.
        return getColor(bundleId, colorId, null);
    }

}
