package com.jalnoren.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the program's key and download server (HostConfig HOST_API / HOST_DOWNLOAD) on
 * 127.0.0.1:18084. From the data file keyserver.json beside this class it answers
 * {@code /api/sdk_key} and {@code /api/share_key} per channel (status "1" with the channel's
 * keys, "0" for a channel it does not know), and {@code /apk/<package>.apk} with a small zip for
 * each package the file lists (404 for others).
 */
public class KeyServer {

    public static final int PORT = 18084;
    private static final String DATA = "stubs/com/jalnoren/standin/keyserver.json";

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)),
                StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/sdk_key", exchange -> answerKeys(exchange, data.getAsJsonObject("sdk_key"), true));
        server.createContext("/api/share_key", exchange -> answerKeys(exchange, data.getAsJsonObject("share_key"), false));
        server.createContext("/apk/", exchange -> answerApk(exchange, data.getAsJsonArray("apk")));
        server.start();
        System.out.println("[KeyServer] listening on 127.0.0.1:" + PORT);
    }

    private static void answerKeys(HttpExchange exchange, JsonObject byChannel, boolean wrapInList) throws IOException {
        String channel = query(exchange).get("channel");
        System.out.println("[KeyServer] " + exchange.getRequestURI());
        JsonObject answer = new JsonObject();
        JsonElement keys = channel == null ? null : byChannel.get(channel);
        if (keys == null) {
            answer.addProperty("status", "0");
        } else {
            answer.addProperty("status", "1");
            if (wrapInList) {
                JsonArray list = new JsonArray();
                list.add(keys);
                keys = list;
            }
            answer.add("data", keys);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void answerApk(HttpExchange exchange, JsonArray packages) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
        System.out.println("[KeyServer] " + exchange.getRequestURI());
        for (JsonElement listed : packages) {
            if (listed.getAsString().equals(pkg)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("package.txt"));
                    zip.write(pkg.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                send(exchange, 200, bytes.toByteArray(), "application/vnd.android.package-archive");
                return;
            }
        }
        send(exchange, 404, new byte[0], "text/plain");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
