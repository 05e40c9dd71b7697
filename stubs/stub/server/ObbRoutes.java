package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server: Google Play's list of an app's expansion (OBB) files, which the expansion
 * downloader asks for (/obb/files?package=..). It lists what a test or run published for the package.
 */
public final class ObbRoutes {
    private static final Map<String, List<Map<String, Object>>> sPublished = new ConcurrentHashMap<>();

    private ObbRoutes() {
    }

    public static void publish(String packageName, String fileName, long fileSize) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("fileName", fileName);
        file.put("fileSize", fileSize);
        sPublished.computeIfAbsent(packageName, k -> new ArrayList<>()).add(file);
    }

    public static void reset() {
        sPublished.clear();
    }

    static void register(StandInServer server) {
        server.route("/obb/files", request -> {
            List<Map<String, Object>> files = new ArrayList<>();
            for (Map<String, Object> file : sPublished.getOrDefault(request.params().get("package"), new ArrayList<>())) {
                Map<String, Object> listed = new LinkedHashMap<>(file);
                listed.put("fileUrl", "http://" + request.header("Host") + "/obb/" + file.get("fileName"));
                files.add(listed);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("files", files);
            return StandInServer.Response.json(answer);
        });
    }
}
