package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server: the pages of the web activity SDK (com.renlano.activity).
 * <ul>
 * <li>GET /activity/page?appId=A: a plain event page whose buttons call the JS bridge
 * (ActivityBridge.callNative) with "chooseImg" and with "uploadImg" to /activity/upload, signed for A.</li>
 * <li>POST /activity/upload: takes a multipart/form-data upload whose fields are signed (MD5 of the
 * fields but "sign" sorted as "k=v&...", then the game key of the field appId) and answers
 * {"code":0,"result":{field, fileName, size, width, height, md5}} from the image it got; or code
 * -1 (not POST, HTTP 405), -2 (not multipart), -3 (unknown appId), -4 (sign missing or wrong),
 * -5 (no file), -6 (file is no image).</li>
 * <li>GET /activity/icon?size=N&color=RRGGBB: a PNG icon of that size and colour, for bar styles.</li>
 * </ul>
 * The game keys are the ones the run or the test gives with {@link #putGameKey}.
 */
public final class ActivityRoutes {

    private static final Map<String, String> GAME_KEYS = new ConcurrentHashMap<>();

    private ActivityRoutes() {
    }

    public static void putGameKey(String appId, String key) {
        GAME_KEYS.put(appId, key);
    }

    static void register(StandInServer server) {
        server.route("/activity/page", ActivityRoutes::page);
        server.route("/activity/upload", ActivityRoutes::upload);
        server.route("/activity/icon", ActivityRoutes::icon);
    }

    private static StandInServer.Response page(StandInServer.Request request) {
        String appId = new Gson().toJson(request.params().getOrDefault("appId", ""));
        return StandInServer.Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Event</title></head>\n"
                + "<body>\n<h3>Event page</h3>\n"
                + "<button onclick=\"choose()\">Choose image</button>\n"
                + "<button onclick=\"upload()\">Upload image</button>\n"
                + "<img id=\"img\"><pre id=\"out\"></pre>\n<script>\n"
                + "var appId = " + appId + ";\n"
                + "function call(req) { ActivityBridge.callNative(JSON.stringify(req)); }\n"
                + "function choose() { call({funcname: 'chooseImg', callback: 'onChoose', width: 200, height: 200, quality: 80}); }\n"
                + "function upload() { call({funcname: 'uploadImg', callback: 'onUpload', url: location.origin + '/activity/upload',"
                + " fileName: 'image', width: 200, height: 200, quality: 80, appId: appId, signatureName: appId,"
                + " params: {activity: 'event'}}); }\n"
                + "function onChoose(answer) { var a = JSON.parse(answer);"
                + " if (a.code == 0) document.getElementById('img').src = 'data:image/jpeg;base64,' + a.result.img;"
                + " document.getElementById('out').textContent = answer; }\n"
                + "function onUpload(answer) { document.getElementById('out').textContent = answer; }\n"
                + "</script>\n</body></html>\n");
    }

    private static StandInServer.Response upload(StandInServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            StandInServer.Response answer = answer(-1, "POST only", null);
            return new StandInServer.Response(405, answer.contentType, answer.body);
        }
        String type = String.valueOf(request.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return answer(-2, "multipart/form-data expected", null);
        }
        Map<String, String> fields = new TreeMap<>();
        ArrayList<Part> files = new ArrayList<>();
        for (Part part : Part.parse(request.body, type.substring(at + "boundary=".length()).replace("\"", ""))) {
            if (part.fileName == null) {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            } else {
                files.add(part);
            }
        }
        String key = GAME_KEYS.get(String.valueOf(fields.get("appId")));
        if (key == null) {
            return answer(-3, "unknown appId " + fields.get("appId"), null);
        }
        String sign = fields.remove("sign");
        if (sign == null || !fields.containsKey("t") || !sign.equals(sign(fields, key))) {
            return answer(-4, "sign missing or wrong", null);
        }
        if (files.isEmpty()) {
            return answer(-5, "no file", null);
        }
        Part file = files.get(0);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.content));
        if (image == null) {
            return answer(-6, "file is no image", null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("field", file.name);
        result.addProperty("fileName", file.fileName);
        result.addProperty("size", file.content.length);
        result.addProperty("width", image.getWidth());
        result.addProperty("height", image.getHeight());
        result.addProperty("md5", md5(file.content));
        return answer(0, "success", result);
    }

    private static StandInServer.Response icon(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        int size = Integer.parseInt(params.getOrDefault("size", "24"));
        Color color = new Color(Integer.parseInt(params.getOrDefault("color", "ffffff"), 16));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Response(200, "image/png", png.toByteArray());
    }

    private static StandInServer.Response answer(int code, String message, JsonObject result) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("result", result == null ? new JsonObject() : result);
        return StandInServer.Response.json(json.toString());
    }

    private static String sign(Map<String, String> sortedFields, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedFields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text.append(key).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String name;
        String fileName;
        byte[] content;

        static ArrayList<Part> parse(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            ArrayList<Part> parts = new ArrayList<>();
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int from = start + delimiter.length;
                int end = indexOf(body, delimiter, from);
                if (end < 0) {
                    break;
                }
                // a part: CRLF, headers, CRLF CRLF, content, CRLF
                int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (split > 0 && split < end) {
                    Part part = new Part();
                    String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
                    part.name = attribute(headers, "name");
                    part.fileName = attribute(headers, "filename");
                    int contentEnd = Math.max(split + 4, end - 2);
                    part.content = Arrays.copyOfRange(body, split + 4, contentEnd);
                    parts.add(part);
                }
                start = end;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            String marker = " " + name + "=\"";
            int at = headers.indexOf(marker);
            if (at < 0) {
                return null;
            }
            int from = at + marker.length();
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
