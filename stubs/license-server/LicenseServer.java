/*
 * STAND-IN for the licence server (outside code): it ALWAYS REFUSES. Every key that the program
 * sends (LicenseManager.register, an HTTP form POST to /license) is answered with HTTP 403 and a
 * refusal; no key is ever accepted.
 *
 * Start:   java stubs/license-server/LicenseServer.java [port]   (default 8766; localhost only)
 * Program: -Dcom.valtano.license.url=http://localhost:<port>/license (the default is port 8766).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/license", LicenseServer::refuse);
        server.start();
        System.out.println("License server stand-in (refuses every key) on http://localhost:"
            + server.getAddress().getPort() + "/license");
    }

    static void refuse(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        byte[] bytes = "The license key was refused.".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(403, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        System.out.println("Refused a license key from " + ex.getRemoteAddress());
    }
}
