/*
 * The product's capabilities. It is the product that plugin.xml declares under
 * org.eclipse.core.runtime.products (name, description and the properties edition, companyName,
 * helpHomePage, categoryId, categoryName, capabilities), read from the extension registry so that it
 * answers the same whether or not the platform was started with that product. "capabilities" holds
 * one bit mask of functions per category, comma separated, category 0 first.
 */
package com.valtano.base;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class Cap implements IProduct {
    protected final IExtension _extension;
    protected final IConfigurationElement _product;
    protected final int[] _functions;

    public Cap(String productId) {
        _extension = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME, Platform.PT_PRODUCT, productId);
        _product = _extension.getConfigurationElements()[0];
        String caps = getProperty("capabilities");
        String[] masks = caps == null ? new String[0] : caps.split(",");
        _functions = new int[masks.length];
        for (int i = 0; i < masks.length; i++)
            _functions[i] = Integer.parseInt(masks[i].trim());
    }

    public boolean hasCapability(int category, int function) {
        return category >= 0 && category < _functions.length && (_functions[category] & function) != 0;
    }

    public boolean anyCategoryHasCapability(int function) {
        for (int i = 0; i < _functions.length; i++)
            if (hasCapability(i, function))
                return true;
        return false;
    }

    public String getCompanyName() {
        return getProperty("companyName");
    }

    public String getEdition() {
        return getProperty("edition");
    }

    public String getHelpHomePage() {
        return getProperty("helpHomePage");
    }

    public String getCategoryId() {
        return getProperty("categoryId");
    }

    public String getCategoryName() {
        return getProperty("categoryName");
    }

    /** Help topic ids are declared by the product's bundle, so a bare id gets that bundle's id in front. */
    public String mangleHelpTopicId(String topicId) {
        return topicId.indexOf('.') >= 0 ? topicId : getDefiningBundle().getSymbolicName() + "." + topicId;
    }

    @Override
    public String getApplication() {
        return _product.getAttribute("application");
    }

    @Override
    public String getName() {
        return _product.getAttribute("name");
    }

    @Override
    public String getDescription() {
        return _product.getAttribute("description");
    }

    @Override
    public String getId() {
        return _extension.getUniqueIdentifier();
    }

    @Override
    public String getProperty(String key) {
        for (IConfigurationElement p : _product.getChildren("property"))
            if (key.equals(p.getAttribute("name")))
                return p.getAttribute("value");
        return null;
    }

    @Override
    public Bundle getDefiningBundle() {
        return Platform.getBundle(_extension.getContributor().getName());
    }
}
