package stub.server;

import com.android.billingclient.api.StandInPlayStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onestore.iap.api.StandInOneStore;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in server: the gateway server of the gateway pay SDK (order creation for Google
 * Play and ONE store, and the check of a store receipt, by the store's key, against its order) and
 * the DFGA event intake that the gateway reports to. Answers are {"code":0,"msg":...,"data":{...}};
 * a non-zero code refuses.
 */
final class GatewayRoutes {
    private final Map<String, Map<String, String>> mOrders = new ConcurrentHashMap<>();
    private final AtomicInteger mSequence = new AtomicInteger();

    private GatewayRoutes() {
    }

    static void register(StandInServer server) {
        GatewayRoutes routes = new GatewayRoutes();
        server.route("/gateway/order/google", request -> routes.createOrder("google", request.params()));
        server.route("/gateway/order/onestore", request -> routes.createOrder("onestore", request.params()));
        server.route("/gateway/pay/google/verify", request -> routes.verify("google", "obfuscatedProfileId", request.params()));
        server.route("/gateway/pay/onestore/verify", request -> routes.verify("onestore", "developerPayload", request.params()));
        server.route("/dfga/event", request -> {
            JsonObject event = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("event", event.get("event").getAsString());
            return answer(0, "ok", data);
        });
    }

    private StandInServer.Response createOrder(String store, Map<String, String> params) {
        for (String key : new String[]{"appId", "userId", "productId", "outOrderNo", "sign"}) {
            if (params.get(key) == null || params.get(key).isEmpty()) {
                return answer(1001, "missing " + key, null);
            }
        }
        String orderId = (store.equals("google") ? "GP" : "OS") + params.get("appId") + "-" + mSequence.incrementAndGet()
                + "-" + params.get("outOrderNo");
        Map<String, String> order = new LinkedHashMap<>(params);
        order.put("store", store);
        mOrders.put(orderId, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        return answer(0, "ok", data);
    }

    private StandInServer.Response verify(String store, String orderKey, Map<String, String> params) {
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(params.get("receipt")).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(1002, "bad receipt", null);
        }
        if (params.get("sign") == null || !signedByStore(store, params.get("receipt"), params.get("signature"))) {
            return answer(1002, "receipt not signed", null);
        }
        String orderId = receipt.has(orderKey) ? receipt.get(orderKey).getAsString() : "";
        Map<String, String> order = mOrders.get(orderId);
        if (order == null || !store.equals(order.get("store"))) {
            return answer(1003, "no such order: " + orderId, null);
        }
        if (!receipt.has("productId") || !order.get("productId").equals(receipt.get("productId").getAsString())) {
            return answer(1004, "product does not match the order", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        return answer(0, "ok", data);
    }

    private static boolean signedByStore(String store, String receipt, String signature) {
        PublicKey key = store.equals("google") ? StandInPlayStore.publicKey() : StandInOneStore.publicKey();
        try {
            Signature check = Signature.getInstance("SHA256withRSA");
            check.initVerify(key);
            check.update(receipt.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static StandInServer.Response answer(int code, String msg, Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        return StandInServer.Response.json(body);
    }
}
