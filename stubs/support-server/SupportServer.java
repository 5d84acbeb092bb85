/*
 * STAND-IN for the support server (outside code): receives the bug reports and support requests
 * that the program sends (AbstractBugReport.submit, an HTTP form POST to /support), stores each one
 * as a text file, prints it, and answers with an acknowledgement naming the ticket number it gave
 * the report (the number of stored reports plus one).
 *
 * Start:   java stubs/support-server/SupportServer.java [port] [folder]   (default 8765, and
 *          support-reports in the temporary folder); it listens on localhost only.
 * Program: -Dcom.valtano.support.url=http://localhost:<port>/support (the default is port 8765).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SupportServer {
    private final Path _folder;

    SupportServer(Path folder) {
        _folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = args.length > 1 ? Paths.get(args[1])
            : Paths.get(System.getProperty("java.io.tmpdir"), "support-reports");
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SupportServer support = new SupportServer(folder);
        server.createContext("/support", support::handle);
        server.start();
        System.out.println("Support server stand-in on http://localhost:" + server.getAddress().getPort()
            + "/support, reports in " + folder);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "Send reports with POST.");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder report = new StringBuilder();
        boolean hasText = false;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            hasText |= !value.isBlank() && (name.equals("Subject") || name.equals("What happened")
                || name.equals("Message"));
            report.append(name).append(": ").append(value).append('\n');
        }
        if (!hasText) {
            answer(ex, 400, "The report has no subject, text or message.");
            return;
        }
        int ticket;
        try (var files = Files.list(_folder)) {
            ticket = (int) files.filter(p -> p.getFileName().toString().startsWith("ticket-")).count() + 1;
        }
        Path file = _folder.resolve("ticket-" + ticket + ".txt");
        Files.writeString(file, report);
        System.out.println("---- ticket " + ticket + " (" + file + ")\n" + report);
        answer(ex, 200, "Thank you. Your report was received as ticket " + ticket + ".");
    }

    private static void answer(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
