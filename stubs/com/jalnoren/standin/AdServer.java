package com.jalnoren.standin;

import com.jalnoren.bbmodule.utils.BBCodeC;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
 * the file's sizes and colours), the video ad packages (zips) and the HTML ad. A plain HTTP/1.1
 * server on a socket (one request per connection), because the code asks for paths such as
 * "//api.php", which com.sun.net.httpserver takes for an authority. It keeps every stats
 * upload and exposure report it receives in {@link #received} and prints each request.
 */
public class AdServer {

    public static final int PORT = 18081;
    public static final String HOST = "http://127.0.0.1:" + PORT;

    /** What the server was sent: "senddata <data>" for stats uploads, "exposure <query>" for exposure reports. */
    public static final List<String> received = new ArrayList<String>();

    private static ServerSocket server;
    private static JSONObject data;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (InputStream in = AdServer.class.getResourceAsStream("/standin/ad-server.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8).replace("{host}", HOST));
        }
        // Encoded once here, before the program runs: BBCodeC.sk is one static that the program shares.
        JSONObject ads = data.getJSONObject("ads");
        for (Iterator<String> it = ads.keys(); it.hasNext(); ) {
            String id = it.next();
            ads.put(id, encode(ads.getJSONObject(id)));
        }
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "ad-server");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[ad-server] listening on " + HOST);
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            server = null;
        }
    }

    /** The request on one connection: the request line, the headers, a Content-Length body. */
    private static void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            int length = 0;
            // Only a Content-Length body is read. A request sent with chunked transfer encoding,
            // which HTTP/1.1 servers accept, leaves its body unread here, so its form parses as
            // empty.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int count = in.read(body, read, length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            handle(new Exchange(request[0], request[1], body, out));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** One request: method, target, body and where the answer goes. */
    private static class Exchange {
        final String method;
        final String path;
        final String query;
        final byte[] body;
        final OutputStream out;

        Exchange(String method, String target, byte[] body, OutputStream out) {
            this.method = method;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            this.query = q < 0 ? null : target.substring(q + 1);
            this.body = body;
            this.out = out;
        }
    }

    private static void handle(Exchange ex) throws IOException {
        try {
            String path = ex.path;
            Map<String, String> query = parse(ex.query);
            Map<String, String> form = parse(new String(ex.body, StandardCharsets.UTF_8));
            String api = query.get("s");
            System.out.println("[ad-server] " + ex.method + " " + path + (api != null ? " s=" + api : "") + " " + form);
            if (path.endsWith("/api.php") && "/Ad/get_key_list/flag/1.html".equals(api)) {
                String[] fields = form.get("data").split("\\|");
                JSONArray list = data.getJSONObject("key_list").optJSONArray(fields[fields.length - 1]);
                send(ex, 200, "application/json", status(list).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api.php") && "/Ad/get_ad_detail/flag/1.html".equals(api)) {
                JSONObject ad = data.getJSONObject("ads").optJSONObject(form.get("data_id"));
                JSONArray list = ad == null ? null : new JSONArray().put(ad);
                send(ex, 200, "application/json", status(list).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api.php") && "/Ad/senddata/flag/1.html".equals(api)) {
                record("senddata " + form.get("data"));
                send(ex, 200, "application/json", "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/exposure")) {
                record("exposure " + ex.query);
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

    private static void send(Exchange ex, int code, String type, byte[] body) throws IOException {
        // Every answer carries "Connection: close" and the socket is closed after one exchange. A
        // client therefore opens a new connection for each request, where an HTTP/1.1 server would
        // normally keep the connection alive. Any status other than 200 gets the reason phrase
        // "Error".
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        ex.out.write(head.getBytes(StandardCharsets.US_ASCII));
        ex.out.write(body);
        ex.out.flush();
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
