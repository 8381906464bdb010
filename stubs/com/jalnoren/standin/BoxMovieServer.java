package com.jalnoren.standin;

import com.jalnoren.bbmodule.utils.BBCodeC;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

/**
 * Stands in for the box-movie server (api.example), which can't be had: on 127.0.0.1:18082 it
 * answers PluginVideoView's movie request
 * <pre>GET /api.php?s=/Videomanage/show_video/lang/&lt;lang&gt;</pre>
 * with {"data":{"timestmp":..., "anim":..., "key":...}}: the time of the movie file in seconds, its
 * URL encoded with BBCodeC under a fresh key, and that key. It serves the movie at /movie/&lt;lang&gt;.mp4
 * from the files in stubs/com/jalnoren/standin/boxmovie/ (one per language); a language without a
 * file answers 404.
 */
public class BoxMovieServer {

    public static final int PORT = 18082;
    public static final String MOVIE_DIR = "stubs/com/jalnoren/standin/boxmovie";
    private static final String LIST_PREFIX = "/Videomanage/show_video/lang/";

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api.php", BoxMovieServer::list);
        server.createContext("/movie/", BoxMovieServer::movie);
        server.start();
        System.out.println("[box-movie server] on 127.0.0.1:" + PORT);
    }

    private static void list(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String s = query != null && query.startsWith("s=") ? query.substring(2) : "";
        File movie = s.startsWith(LIST_PREFIX) ? movieFile(s.substring(LIST_PREFIX.length())) : null;
        System.out.println("[box-movie server] GET /api.php?" + query);
        if (movie == null || !movie.isFile()) {
            send(exchange, 404, "text/plain", "no movie".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/movie/" + movie.getName();
        byte[] keyBytes = new byte[8];
        new SecureRandom().nextBytes(keyBytes);
        StringBuilder key = new StringBuilder();
        for (byte b : keyBytes) {
            key.append(String.format("%02x", b));
        }
        String anim;
        synchronized (BBCodeC.class) {
            BBCodeC.sk = key.toString();
            anim = BBCodeC.encode(url);
        }
        try {
            JSONObject data = new JSONObject();
            data.put("timestmp", String.valueOf(movie.lastModified() / 1000));
            data.put("anim", anim);
            data.put("key", key.toString());
            send(exchange, 200, "application/json",
                    new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void movie(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/movie/".length());
        File movie = movieFile(name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : "");
        System.out.println("[box-movie server] GET /movie/" + name);
        if (movie == null || !movie.isFile()) {
            send(exchange, 404, "text/plain", "no movie".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "video/mp4", Files.readAllBytes(movie.toPath()));
    }

    /** The movie of a language, or null for a name that is no plain language code. */
    private static File movieFile(String lang) {
        return lang.matches("[A-Za-z_]+") ? new File(MOVIE_DIR, lang + ".mp4") : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
