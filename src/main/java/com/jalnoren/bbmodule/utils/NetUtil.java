/*
 * Sends HTTP requests through HttpURLConnection and checks the active network. Each request goes
 * through open, which sets the timeouts. Text responses go through read, which refuses any status
 * but 200 and collects the body as UTF-8. downloadFile streams the body into a file instead, and
 * copy is the chunked transfer used by both.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** HTTP requests and the network's state. */
public class NetUtil {

    /**
     * Milliseconds, used both for connecting and for reading, so a stalled request fails with an
     * IOException after 10 seconds without progress.
     */
    private static final int TIMEOUT = 10000;

    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, a network that is still
        // connecting, or a network of another type such as mobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String sendGetRequestToGetResult(String url) throws IOException {
        // This sends a GET, HttpURLConnection's default method. The request goes out when read
        // asks for the response code.
        HttpURLConnection conn = open(url);
        return read(conn);
    }

    /** Posts the parameters form-encoded (none when null) and answers the response's text. */
    public static String sendPostRequest(String url, List<NameValuePair> params) throws IOException {
        // The body is built as name=value pairs joined by "&", with each side URL-encoded: [(a, "x
        // y"), (b, "1")] gives "a=x+y&b=1". An empty list also posts an empty body.
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(url);
        // The method and doOutput must be set before getOutputStream opens the connection. The
        // stream is closed before read asks for the response.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(conn);
    }

    /** Downloads the URL into the file; a failure is logged and leaves no partial file. */
    public static boolean downloadFile(String url, File file) {
        try {
            HttpURLConnection conn = open(url);
            // Any status but 200 is turned into an IOException, so it takes the same cleanup path
            // as a network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            // The parent folders are made so the FileOutputStream can open the target.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // This runs for every IOException, including a status failure before the file was ever
            // opened; in that case the delete just answers false.
            file.delete();
            return false;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        // new URL throws MalformedURLException, an IOException, for a malformed URL.
        // openConnection does not connect yet, so the timeouts set here still take effect.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not gone out yet. For a status other than
        // 200, the message names both the code and the URL.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + conn.getURL());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            copy(in, out);
        }
        // The whole body is held in memory and decoded as UTF-8, whatever charset the server
        // names.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Moves at most 8192 bytes per read until the end of the stream. The caller owns both
        // streams and closes them.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
