package com.valtano.license;

/**
 * The product that a licence is for.
 */
public class LicensedCode {
    protected final String _productDescription;

    public LicensedCode(String productDescription) {
        _productDescription = productDescription;
    }

    public String getProductDescription() {
        return _productDescription;
    }
}
