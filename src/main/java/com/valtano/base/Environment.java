package com.valtano.base;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Facts about the environment the program runs in.
 */
public class Environment {
    private static volatile boolean _batchTestMode;

    /** True while tests drive the program without a user: dialogs are not shown. */
    public static boolean isBatchTestMode() {
        return _batchTestMode;
    }

    public static void setBatchTestMode(boolean batchTestMode) {
        _batchTestMode = batchTestMode;
    }

    /** True when this bundle runs as a plug-in inside another product's studio, not as its own application. */
    public static boolean isTalendStudio() {
        IProduct product = Platform.getProduct();
        return product != null && !product.getId().startsWith(BasePlugin.ID);
    }
}
