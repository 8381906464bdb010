package com.jalnoren.standin;

import com.jalnoren.bbmodule.utils.BBCodeC;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the own ad server (ad.adservice.example) and the HTML ad server (203.0.113.10),
 * on 127.0.0.1:18081. It answers from the data file standin/ad-server.json (test resources):
 * the key list of an ad type, the ad detail of a list id (the fields named "encoded" BBCodeC-encoded
 * under each unit's sk, as BBADDataParser decodes them), the images (solid-colour PNG/JPEG made from
 * the file's sizes and colours), the video ad packages (zips) and the HTML ad. It keeps every stats
 * upload and exposure report it receives in {@link #received} and prints each request.
 */
public class AdServer {

    public static final int PORT = 18081;
    public static final String HOST = "http://127.0.0.1:" + PORT;

    /** What the server was sent: "senddata <data>" for stats uploads, "exposure <query>" for exposure reports. */
    public static final List<String> received = new ArrayList<String>();

    private static HttpServer server;
    private static JSONObject data;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (InputStream in = AdServer.class.getResourceAsStream("/standin/ad-server.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8).replace("{host}", HOST));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("[ad-server] listening on " + HOST);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, String> form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String api = query.get("s");
            System.out.println("[ad-server] " + ex.getRequestMethod() + " " + path + (api != null ? " s=" + api : "") + " " + form);
            if (path.endsWith("/api.php") && "/Ad/get_key_list/flag/1.html".equals(api)) {
                String[] fields = form.get("data").split("\\|");
                JSONArray list = data.getJSONObject("key_list").optJSONArray(fields[fields.length - 1]);
                send(ex, 200, "application/json", status(list).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api.php") && "/Ad/get_ad_detail/flag/1.html".equals(api)) {
                JSONObject ad = data.getJSONObject("ads").optJSONObject(form.get("data_id"));
                JSONArray list = ad == null ? null : new JSONArray().put(encode(ad));
                send(ex, 200, "application/json", status(list).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api.php") && "/Ad/senddata/flag/1.html".equals(api)) {
                record("senddata " + form.get("data"));
                send(ex, 200, "application/json", "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/exposure")) {
                record("exposure " + ex.getRequestURI().getRawQuery());
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/files/") && data.getJSONObject("images").has(path.substring(7))) {
                String name = path.substring(7);
                send(ex, 200, "image/*", image(name, data.getJSONObject("images").getJSONObject(name)));
            } else if (path.startsWith("/files/") && data.getJSONObject("zips").has(path.substring(7))) {
                send(ex, 200, "application/zip", zip(data.getJSONObject("zips").getJSONObject(path.substring(7))));
            } else if (path.equals("/x")) {
                JSONObject spaces = new JSONObject();
                JSONObject haoye = data.getJSONObject("haoye");
                for (Iterator<String> it = haoye.keys(); it.hasNext(); ) {
                    String space = it.next();
                    spaces.put(space, new JSONObject().put("ad", new JSONObject().put("html_snippet", haoye.getString(space))));
                }
                send(ex, 200, "application/json",
                        new JSONObject().put("resstatus", 1).put("adspaces", spaces).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void record(String entry) {
        synchronized (received) {
            received.add(entry);
        }
        System.out.println("[ad-server] received " + entry);
    }

    /** status "1" with the list as data, or status "0" when there is none. */
    private static JSONObject status(JSONArray list) throws Exception {
        return list == null ? new JSONObject().put("status", "0")
                : new JSONObject().put("status", "1").put("data", list);
    }

    /** A copy of the ad detail whose units carry the "encoded" fields encoded under their sk. */
    private static JSONObject encode(JSONObject ad) throws Exception {
        JSONObject copy = new JSONObject(ad.toString());
        JSONArray encoded = data.getJSONArray("encoded");
        for (Iterator<String> it = copy.keys(); it.hasNext(); ) {
            JSONArray units = copy.getJSONObject(it.next()).optJSONArray("data");
            for (int i = 0; units != null && i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                if (!unit.optString("sk").isEmpty()) {
                    synchronized (BBCodeC.class) {
                        BBCodeC.sk = unit.getString("sk");
                        for (int f = 0; f < encoded.length(); f++) {
                            String field = encoded.getString(f);
                            if (!unit.optString(field).isEmpty()) {
                                unit.put(field, BBCodeC.encode(unit.getString(field)));
                            }
                        }
                    }
                }
            }
        }
        return copy;
    }

    private static byte[] image(String name, JSONObject spec) throws Exception {
        JSONArray rgb = spec.getJSONArray("rgb");
        BufferedImage img = new BufferedImage(spec.getInt("width"), spec.getInt("height"), BufferedImage.TYPE_INT_RGB);
        int colour = (rgb.getInt(0) << 16) | (rgb.getInt(1) << 8) | rgb.getInt(2);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".jpg") ? "jpg" : "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(JSONObject entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                String name = it.next();
                zip.putNextEntry(new ZipEntry(name));
                zip.write(entries.getString(name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
