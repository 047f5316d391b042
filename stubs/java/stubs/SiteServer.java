/*
 * Replacement of the site's server (the real one can't be had here): the endpoints the app calls,
 * on port 80 of this machine, which the hosts file stubs/hosts names test-server.example.
 * Site data comes from stubs/site_data.json; devices, members, positions and unread pushes are kept
 * in memory; uploaded images are saved to a folder and served back under /mobile/upload/.
 * sendPush is the site's side of a push: one more unread push and the XML message GCM carries.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    public static final String HOST = "http://test-server.example";

    /** What the server keeps of one device. */
    public static class Device {
        public String memberNo = "0";
        public int pushCount = 0;
        public String latitude;
        public String longitude;
        public Map<String, String> info = new HashMap<>();
    }

    private static SiteServer running;

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();
    /** While true the site is down: every call answers 503. */
    public volatile boolean down;
    public final JSONObject sites;
    private final File uploadDir;
    private int uploadNo = 0;

    private SiteServer(File dataFile, File uploadDir) throws IOException, JSONException {
        this.sites = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.uploadDir = uploadDir;
        uploadDir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once for this process and gives it; later calls give the same one. */
    public static synchronized SiteServer start(File dataFile, File uploadDir) throws Exception {
        if (running == null) {
            running = new SiteServer(dataFile, uploadDir);
        }
        return running;
    }

    public Device device(String gcmId) {
        return devices.computeIfAbsent(gcmId == null ? "" : gcmId, k -> new Device());
    }

    /** The site sends a push to a device: it counts one more unread push and gives the message. */
    public String sendPush(String gcmId, String title, String msg, String url) {
        Device device = device(gcmId);
        synchronized (device) {
            device.pushCount++;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<push>\n"
                + "  <result>success</result>\n"
                + "  <title>" + xml(title) + "</title>\n"
                + "  <msg>" + xml(msg) + "</msg>\n"
                + "  <url>" + xml(url) + "</url>\n"
                + "  <count>" + device.pushCount + "</count>\n"
                + "</push>\n";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (down) {
                reply(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/mobile/upload/")) {
                File file = new File(uploadDir, new File(path).getName());
                if (file.isFile()) {
                    reply(ex, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
                } else {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.equals("/mobile/android_img_up.cm")) {
                String saved = saveUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                String answer = saved == null ? "" : saved + "," + HOST + "/mobile/upload/" + saved;
                reply(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            lastForms.put(path, form);
            JSONObject out = api(path, form);
            if (out == null) {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> form) throws JSONException {
        String gcmId = form.getOrDefault("gcm_id", "");
        JSONObject out = new JSONObject();
        switch (path) {
            case "/api/android/get_app_data.cm": {
                JSONObject site = sites.optJSONObject(form.getOrDefault("site_no", ""));
                if (site == null) {
                    return out;
                }
                out = new JSONObject(site.toString());
                Device device = devices.get(gcmId);
                out.put("login_member", device == null ? "0" : device.memberNo);
                out.put("push_count", String.valueOf(device == null ? 0 : device.pushCount));
                return out;
            }
            case "/api/android/set_gcm_id.cm": {
                device(gcmId).info.putAll(form);
                return out.put("gcm_id", gcmId);
            }
            case "/api/android/set_login.cm": {
                String memberNo = form.getOrDefault("member_no", "0");
                device(gcmId).memberNo = memberNo;
                return out.put("member_no", memberNo);
            }
            case "/api/android/app_update_gps.cm": {
                Device device = device(gcmId);
                device.latitude = form.get("latitude");
                device.longitude = form.get("longitude");
                return out.put("result", "success");
            }
            case "/api/android/get_push_cnt.cm":
                return out.put("push_cnt", String.valueOf(device(gcmId).pushCount));
            default:
                return null;
        }
    }

    /** Saves the multipart part named "file" and gives the name it was saved under. */
    private synchronized String saveUpload(String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String header = part.substring(0, headerEnd);
            String original = "upload.jpg";
            int fn = header.indexOf("filename=\"");
            if (fn >= 0) {
                original = new File(header.substring(fn + 10, header.indexOf('"', fn + 10))).getName();
            }
            String data = part.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name;
            do {
                name = "up" + (++uploadNo) + "_" + original;
            } while (new File(uploadDir, name).exists());
            Files.write(new File(uploadDir, name).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
            return name;
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
