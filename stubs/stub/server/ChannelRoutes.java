/*
 * Serves two routes: login derives a stable numeric uid below one billion from a SHA-256 of sdkId
 * and uid, plus a token hash; order builds an id from a process-wide counter and a hash prefix.
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in server: the channel ("any") server. /any/login/ turns a channel login (uid, token) into the
 * server's account id and session token; /any/order/ creates an order for the product asked for.
 */
final class ChannelRoutes {

    private static final AtomicLong ORDER_NUMBER = new AtomicLong();

    private ChannelRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/any/login/", request -> {
            Map<String, String> params = request.params();
            String uid = required(params, "uid");
            String token = required(params, "token");
            String sdkId = params.getOrDefault("sdkId", "");
            Map<String, Object> answer = new LinkedHashMap<>();
            // The same channel user always maps to the same account.
            answer.put("uid", String.valueOf(Long.parseLong(sha256(sdkId + ":" + uid).substring(0, 12), 16) % 1000000000L));
            answer.put("sdkToken", sha256(sdkId + "|" + params.getOrDefault("appId", "") + "|" + uid + "|" + token));
            return StandInServer.Response.json(answer);
        });
        server.route("/any/order/", request -> {
            Map<String, String> params = request.params();
            String productId = required(params, "productId");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("orderId", "ANY" + params.getOrDefault("sdkId", "") + "-" + ORDER_NUMBER.incrementAndGet() + "-"
                    + sha256(productId + params.get("gameRoleId") + params.get("gameServerId") + params.get("deviceId"))
                    .substring(0, 8));
            return StandInServer.Response.json(answer);
        });
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }

    static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
