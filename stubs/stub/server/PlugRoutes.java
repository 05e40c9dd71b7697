package stub.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server: the community plug-in's statistics (/stats, a code such as "GSP") and
 * jackpot usage log (/jackpot, a typed event). Each is kept under the plug-in session it names; the answer
 * tells what was received and how many of its kind the session has sent.
 */
final class PlugRoutes {
    private final Map<String, List<String>> mSessions = new ConcurrentHashMap<>();

    private PlugRoutes() {
    }

    static void register(StandInServer server) {
        PlugRoutes routes = new PlugRoutes();
        server.route("/stats", request -> routes.record("stats", "code", request.params()));
        server.route("/jackpot", request -> routes.record("jackpot", "event", request.params()));
    }

    private StandInServer.Response record(String kind, String key, Map<String, String> params) {
        String value = params.get(key);
        String session = params.get("session");
        if (value == null || value.isEmpty() || session == null || session.isEmpty()) {
            return error(400, "INVALID_PARAMETER", "missing " + (value == null || value.isEmpty() ? key : "session"));
        }
        String entry = kind + ":" + (params.containsKey("type") ? params.get("type") + "/" : "") + value;
        List<String> log = mSessions.computeIfAbsent(session, s -> new CopyOnWriteArrayList<>());
        log.add(entry);
        int count = 0;
        for (String logged : log) {
            if (logged.startsWith(kind + ":")) {
                count++;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("received", entry);
        answer.put("session", session);
        answer.put("count", count);
        return StandInServer.Response.json(answer);
    }

    private static StandInServer.Response error(int status, String code, String message) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("errorMessage", message);
        return new StandInServer.Response(status, "application/json; charset=utf-8",
                new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
