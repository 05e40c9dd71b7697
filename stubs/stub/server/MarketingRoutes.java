/*
 * Keeps marketing items in one static map shared by every server, keyed by kind and id, with ids
 * drawn from a single counter across all three kinds. A POST to a bare kind stores title, text and
 * linkUrl, and a GET looks up the kind and id pair.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in server: the community plug-in's marketing popups, banners and surveys.
 * <ul>
 * <li>POST /marketing/{kind} (kind popup, banner or survey) with title, text and linkUrl: keeps a new
 * item and answers it with its id.</li>
 * <li>GET /marketing/{kind}/{id}: the item kept under that kind and id; HTTP 404 with
 * {"errorCode":"NOT_FOUND",..} when there is none, 400 for an unknown kind.</li>
 * </ul>
 */
final class MarketingRoutes {

    private static final List<String> KINDS = Arrays.asList("popup", "banner", "survey");
    private static final Map<String, JsonObject> ITEMS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private MarketingRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/marketing/", MarketingRoutes::handle);
    }

    private static StandInServer.Response handle(StandInServer.Request request) {
        String[] parts = request.path.substring("/marketing/".length()).split("/");
        if (!KINDS.contains(parts[0])) {
            return error(400, "UNKNOWN_KIND", "no marketing kind " + parts[0]);
        }
        if ("POST".equals(request.method) && parts.length == 1) {
            Map<String, String> params = request.params();
            JsonObject item = new JsonObject();
            item.addProperty("id", NEXT_ID.getAndIncrement());
            item.addProperty("title", params.getOrDefault("title", ""));
            item.addProperty("text", params.getOrDefault("text", ""));
            item.addProperty("linkUrl", params.get("linkUrl"));
            ITEMS.put(parts[0] + "/" + item.get("id").getAsInt(), item);
            return StandInServer.Response.json(item);
        }
        JsonObject item = parts.length == 2 ? ITEMS.get(parts[0] + "/" + parts[1]) : null;
        if (item == null) {
            return error(404, "NOT_FOUND", "no " + parts[0] + " " + (parts.length > 1 ? parts[1] : ""));
        }
        return StandInServer.Response.json(item);
    }

    private static StandInServer.Response error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("errorMessage", message);
        return new StandInServer.Response(status, "application/json; charset=utf-8",
                body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
