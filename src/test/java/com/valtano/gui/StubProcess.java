package com.valtano.gui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs a stand-in server of stubs/ (single-file Java) on a free localhost port, for the tests. */
final class StubProcess implements AutoCloseable {
    final Process _process;
    final int _port;

    private StubProcess(Process process, int port) {
        _process = process;
        _port = port;
    }

    /** Starts stubs/{source} with the free port and the further arguments, once it listens. */
    static StubProcess start(String source, String... args) throws IOException, InterruptedException {
        int port = freePort();
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            Path.of(System.getProperty("user.dir"), "stubs", source).toString(), String.valueOf(port)));
        cmd.addAll(List.of(args));
        Path log = Files.createTempFile("stub", ".log");
        StubProcess stub = new StubProcess(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start(), port);
        for (int i = 0; i < 300 && !Files.readString(log).contains("localhost:" + port); i++) {
            if (!stub._process.isAlive()) {
                throw new IOException(source + " did not start: " + Files.readString(log));
            }
            Thread.sleep(100);
        }
        return stub;
    }

    /** A localhost port that nothing listens on. */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    String url(String path) {
        return "http://localhost:" + _port + path;
    }

    @Override
    public void close() {
        _process.destroy();
    }
}
