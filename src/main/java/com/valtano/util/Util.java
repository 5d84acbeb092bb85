package com.valtano.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers used all over the program: exception texts, stream reading and the report of
 * "impossible" conditions, which are programming errors.
 */
public class Util {
    private static final Logger _log = LoggerFactory.getLogger(Util.class);

    /** getExceptionMessage mode: the messages only, as a user reads them, without class names. */
    public static final int FOR_USER = 1;

    /** Keys of the Internet preference page in the editor's preference store. */
    public static final String PROXY_HOST_KEY = "proxyHost";
    public static final String PROXY_PORT_KEY = "proxyPort";

    private static final int HTTP_TIMEOUT_MS = 30000;

    /**
     * The message of the exception followed by those of its causes, one a line, each only once.
     * In FOR_USER mode the bare messages are given (an exception without one shows its class's
     * simple name); any other mode gives each exception's toString, with its class name.
     */
    public static String getExceptionMessage(Throwable ex, int mode) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = ex; t != null; t = t.getCause()) {
            String msg = mode == FOR_USER ? t.getLocalizedMessage() : t.toString();
            if (msg == null && t == ex) {
                msg = t.getClass().getSimpleName();
            }
            if (msg == null || sb.indexOf(msg) >= 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(msg);
        }
        return sb.toString();
    }

    /** The stack trace of the exception, causes included; empty for null. */
    public static String getExceptionString(Throwable ex) {
        if (ex == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /**
     * Reads the stream to its end and closes it. The bytes are decoded in the named encoding,
     * UTF-8 when it is null.
     */
    public static String getStringFromInputStream(InputStream is, String encoding) throws IOException {
        Charset cs = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        return new String(readAll(is), cs);
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            in.transferTo(bos);
            return bos.toByteArray();
        }
    }

    public static boolean equalsWithNull(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /** A short identity of the object for debug output: its identity hash in hex. */
    public static String id(Object o) {
        return o == null ? "null" : Integer.toHexString(System.identityHashCode(o));
    }

    /**
     * Reports a condition that can only come from a programming error: it is logged and a
     * RuntimeException is thrown, so the code after the call does not run.
     */
    public static void impossible() {
        impossible("Impossible condition", null);
    }

    public static void impossible(String message) {
        impossible(message, null);
    }

    public static void impossible(Throwable ex) {
        impossible(ex.toString(), ex);
    }

    public static void impossible(String message, Throwable ex) {
        _log.error("Impossible: " + message, ex);
        throw new IllegalStateException(message, ex);
    }

    /** Logs an exception that should not have happened, where the caller goes on after it. */
    public static void recordImpossibleException(Throwable ex) {
        _log.error("Impossible exception: " + ex, ex);
    }

    /**
     * The HTTP proxy of the Internet preference page (kept in the instance preferences of the
     * plug-in), or none when no proxy host is set there.
     */
    public static Proxy getInternetProxy(String pluginId) {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(pluginId);
        String host = prefs.get(PROXY_HOST_KEY, "").trim();
        if (host.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        int port = prefs.getInt(PROXY_PORT_KEY, 0);
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port > 0 ? port : 80));
    }

    /**
     * Sends the fields (null values left out) as an HTTP form POST and gives back the answer's
     * text; the answer's HTTP status code goes into code[0].
     */
    public static String postForm(String url, Proxy proxy, Map<String, String> fields, int[] code)
            throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (f.getValue() != null) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(f.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8));
            }
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection(proxy);
        con.setConnectTimeout(HTTP_TIMEOUT_MS);
        con.setReadTimeout(HTTP_TIMEOUT_MS);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        code[0] = con.getResponseCode();
        InputStream is = code[0] < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream()
            : con.getErrorStream();
        return is == null ? "" : getStringFromInputStream(is, "UTF-8").trim();
    }
}
