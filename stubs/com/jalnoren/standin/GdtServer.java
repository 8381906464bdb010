package com.jalnoren.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the Tencent GDT ad content server on 127.0.0.1:18085: serves the icons and images
 * (and the link pages) that the GDT SDK stand-in's data file gdt_ads.json names, from the gdt/
 * folder beside this class; 404 for anything else.
 */
public class GdtServer {

    public static final int PORT = 18085;
    private static final Path FILES = Paths.get("stubs/com/jalnoren/standin/gdt");

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            System.out.println("[GdtServer] " + exchange.getRequestURI());
            byte[] body = file.startsWith(FILES) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.out.println("[GdtServer] listening on 127.0.0.1:" + PORT);
    }
}
