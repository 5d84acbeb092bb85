package com.valtano.license;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.valtano.base.BasePlugin;
import com.valtano.util.Util;

/**
 * Registers licence keys for a product. A key is checked by the licence server, whose address is
 * the system property com.valtano.license.url (reached through the proxy of the Internet
 * preference page when one is set); the program itself accepts no key.
 */
public class LicenseManager {
    public static final String URL_PROPERTY = "com.valtano.license.url";
    public static final String DEFAULT_URL = "http://localhost:8766/license";

    protected final LicensedCode _licensedCode;

    public LicenseManager(LicensedCode licensedCode) {
        _licensedCode = licensedCode;
    }

    public LicensedCode getLicensedCode() {
        return _licensedCode;
    }

    /**
     * Sends the key to the licence server. OK with the server's answer only when the server accepts
     * the key (HTTP 200); otherwise an error with the server's reason, or why it was not reached.
     */
    public IStatus register(String key) {
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("product", _licensedCode.getProductDescription());
        fields.put("key", key);
        int[] code = new int[1];
        try {
            String answer = Util.postForm(url, Util.getInternetProxy(BasePlugin.ID), fields, code);
            return new Status(code[0] == HttpURLConnection.HTTP_OK ? IStatus.OK : IStatus.ERROR,
                BasePlugin.ID, answer.isEmpty() ? NLS.bind(Messages.LicenseManager_ServerAnswered, code[0])
                    : answer);
        }
        catch (IOException e) {
            return new Status(IStatus.ERROR, BasePlugin.ID, NLS.bind(Messages.LicenseManager_CannotReach, url),
                e);
        }
    }
}
