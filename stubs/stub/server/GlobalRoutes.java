/*
 * Holds all state in memory for the server's lifetime: accounts by uid, tokens mapped to uids,
 * third-party keys ("type:id") mapped to uids, and orders by id, with one counter counting up from
 * 100000 that numbers both new uids and order ids. Every route except translate goes through on,
 * which wraps the returned data as code 0 or turns a Refused into its code with empty data. Most
 * account routes first resolve the account from its token, so a token, guest, third-party or
 * inherit login must come first; each login issues a fresh token without revoking older ones, and
 * reports isNewCreate 1 only in the first answer after creation. Orders must be created before
 * confirm or verify can find them; confirm reports firstConfirm 1 only once per order. The event
 * route returns the account's recorded events that the client has not listed as already logged.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in server: the global SDK's API (ApiClient). Requests are forms; answers are
 * {"code":0,"msg":...,"data":{...}}, a non-zero code refuses: 1001 a field missing, 20001 a token
 * that is not the uid's, 20003 a wrong uid or migration code, 20004 a third-party account bound to
 * no account, 20005 one bound to another account, 30001 an unknown order, 30002 a receipt missing.
 * Accounts belong to the device id (ndid) that created them or last took them by migration code;
 * each login gives a token, which stays valid until deleted or logged out. A deleted account logs
 * in with clientDeleted 1 until it is recovered; bound third-party accounts go by login type.
 */
final class GlobalRoutes {
    private static final List<String> LANGUAGES = Arrays.asList("en", "ko", "ja", "zh-TW", "th");

    private final Map<String, Account> mAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mThirdIds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> mOrders = new ConcurrentHashMap<>();
    private final AtomicInteger mSequence = new AtomicInteger(100000);

    private static class Account {
        String uid;
        String token;
        String device;
        String inheritCode;
        int loginType;
        long createTime;
        long lastLoginTime;
        int loginCount;
        boolean isNewCreate;
        boolean deleted;
        final Map<String, String> thirdIds = new LinkedHashMap<>();
        final Set<String> events = new LinkedHashSet<>();
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Route {
        Object data(Map<String, String> params, StandInServer.Request request) throws Exception;
    }

    private GlobalRoutes() {
    }

    static void register(StandInServer server) {
        GlobalRoutes routes = new GlobalRoutes();
        on(server, "/sdk/config", (params, request) -> routes.config(request));
        on(server, "/sdk/ip/location", (params, request) -> routes.location(request));
        on(server, "/sdk/activity/host", (params, request) -> map("host", base(request)));
        on(server, "/sdk/activity/list", routes::activities);
        on(server, "/sdk/privacy/state", (params, request) -> routes.privacyState(request));
        on(server, "/sdk/privacy/read", (params, request) -> map("type", required(params, "type")));
        on(server, "/sdk/user/logout", (params, request) -> routes.logout(params));
        on(server, "/sdk/user/delete", (params, request) -> routes.deleteUser(params));
        on(server, "/sdk/user/recover", (params, request) -> routes.login(routes.recover(routes.account(params))));
        on(server, "/sdk/token/list", (params, request) -> routes.tokens(params));
        on(server, "/sdk/token/delete", (params, request) -> map("token", routes.deleteToken(params)));
        on(server, "/sdk/login/token", (params, request) -> routes.login(routes.account(params)));
        on(server, "/sdk/login/guest", (params, request) -> routes.login(routes.create(params.get("ndid"), 0)));
        on(server, "/sdk/login/third", (params, request) -> routes.thirdLogin(params));
        on(server, "/sdk/login/inherit", (params, request) -> routes.inheritLogin(params));
        on(server, "/sdk/third/check", (params, request) -> routes.checkThird(params));
        on(server, "/sdk/third/bind", (params, request) -> routes.bindThird(params));
        for (String channel : new String[]{"create", "channel", "huawei", "flexion"}) {
            on(server, "/sdk/order/" + channel, (params, request) -> routes.createOrder(channel, params));
        }
        on(server, "/sdk/order/confirm", (params, request) -> routes.confirmOrder(params));
        on(server, "/sdk/order/verify", (params, request) -> routes.verify(params));
        on(server, "/sdk/event/log", (params, request) -> routes.events(params));
        on(server, "/sdk/push/register", (params, request) -> routes.push(params, true));
        on(server, "/sdk/v2/push/register", (params, request) -> routes.push(params, false));
        // Google-translate-like reply, not wrapped: the text marked with the target language.
        server.route("/sdk/translate", request -> {
            Map<String, String> params = request.params();
            Map<String, Object> translation = new LinkedHashMap<>();
            translation.put("translatedText", "[" + required(params, "target") + "] " + required(params, "q"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("translations", Arrays.asList(translation));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("data", data);
            return StandInServer.Response.json(body);
        });
    }

    private static void on(StandInServer server, String path, Route route) {
        server.route(path, request -> {
            try {
                return answer(0, "ok", route.data(request.params(), request));
            } catch (Refused e) {
                return answer(e.code, e.getMessage(), null);
            }
        });
    }

    private Object config(StandInServer.Request request) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("domains", Arrays.asList(base(request)));
        config.put("activityProHosts", Arrays.asList(base(request)));
        config.put("languages", LANGUAGES);
        String language = language(request);
        config.put("languageDefault", LANGUAGES.contains(language) ? language : "en");
        // No guest (0): Other ways adds it itself, so each screen shows each type once.
        config.put("loginTypes", "1,13,2");
        config.put("networkTimeout", 10);
        config.put("kgLog", 1);
        Map<String, Object> aiHelp = map("appId", "standin_chat_app");
        aiHelp.put("appSecret", "standin_chat_secret");
        aiHelp.put("domain", base(request));
        aiHelp.put("showVip", "1");
        config.put("aiHelpConfig", aiHelp);
        return config;
    }

    private Object location(StandInServer.Request request) {
        Locale locale = Locale.forLanguageTag(String.valueOf(request.header("Accept-Language")));
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("countryAbbr", locale.getCountry());
        location.put("country", locale.getDisplayCountry(Locale.ENGLISH));
        location.put("province", "");
        location.put("city", "");
        return location;
    }

    private Object activities(Map<String, String> params, StandInServer.Request request) throws Exception {
        account(params);
        Map<String, Object> activity = new LinkedHashMap<>();
        activity.put("templateUrl", base(request) + "/activity/page?serverId=" + params.get("serverId")
                + "&roleId=" + params.get("roleId") + "&level=" + params.get("level"));
        return map("activities", Arrays.asList(activity));
    }

    private Object privacyState(StandInServer.Request request) {
        List<Map<String, Object>> contracts = new ArrayList<>();
        for (String name : new String[]{"terms", "privacy"}) {
            Map<String, Object> contract = new LinkedHashMap<>();
            contract.put("content", name);
            contract.put("url", base(request) + "/sdk/legal/" + name + "?lang=" + language(request));
            contracts.add(contract);
        }
        return map("privacyContractV3", contracts);
    }

    /** The account whose token the request carries; with a uid, the token must be that uid's. */
    private Account account(Map<String, String> params) throws Refused {
        String uid = mTokens.get(String.valueOf(params.get("token")));
        if (uid == null || (params.containsKey("uid") && !uid.equals(params.get("uid")))) {
            throw new Refused(20001, "token invalid");
        }
        return mAccounts.get(uid);
    }

    private Account create(String device, int loginType) {
        Account account = new Account();
        account.uid = String.valueOf(mSequence.incrementAndGet());
        account.device = device;
        account.loginType = loginType;
        account.inheritCode = UUID.randomUUID().toString().substring(0, 8);
        account.createTime = System.currentTimeMillis() / 1000;
        account.isNewCreate = true;
        account.events.add("register");
        mAccounts.put(account.uid, account);
        return account;
    }

    /** Logs the account in with a new token. */
    private Object login(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(account.token, account.uid);
        account.lastLoginTime = System.currentTimeMillis() / 1000;
        account.loginCount++;
        Map<String, Object> bean = loginBean(account);
        account.isNewCreate = false;
        return bean;
    }

    private Map<String, Object> loginBean(Account account) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("uid", account.uid);
        bean.put("token", account.token);
        bean.put("username", (account.loginType == 0 ? "Guest" : "Player") + account.uid);
        bean.put("inheritCode", account.inheritCode);
        bean.put("loginType", account.loginType);
        bean.put("isNewCreate", account.isNewCreate ? 1 : 0);
        bean.put("createTime", account.createTime);
        bean.put("useOpenBindLogic", 1);
        bean.put("clientDeleted", account.deleted ? 1 : 0);
        bean.put("recoverExpireMessage", account.deleted ? "Recoverable for 7 days" : null);
        List<Map<String, Object>> thirdUsers = new ArrayList<>();
        for (String thirdType : account.thirdIds.keySet()) {
            thirdUsers.add(map("thirdType", thirdType));
        }
        bean.put("thirdUsers", thirdUsers);
        return bean;
    }

    private Object tokens(Map<String, String> params) throws Refused {
        String device = required(params, "ndid");
        List<Map<String, Object>> tokens = new ArrayList<>();
        for (Account account : mAccounts.values()) {
            if (device.equals(account.device) && account.token != null) {
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("uid", Integer.parseInt(account.uid));
                token.put("token", account.token);
                token.put("loginType", account.loginType);
                token.put("username", loginBean(account).get("username"));
                token.put("lastLoginTime", account.lastLoginTime);
                token.put("loginCount", account.loginCount);
                tokens.add(token);
            }
        }
        return map("tokens", tokens);
    }

    private String deleteToken(Map<String, String> params) throws Refused {
        Account account = account(params);
        mTokens.remove(params.get("token"));
        if (params.get("token").equals(account.token)) {
            account.token = null;
        }
        return params.get("token");
    }

    private Object logout(Map<String, String> params) throws Refused {
        Account account = account(params);
        deleteToken(params);
        return map("uid", account.uid);
    }

    private Object deleteUser(Map<String, String> params) throws Refused {
        Account account = account(params);
        account.deleted = true;
        return map("uid", account.uid);
    }

    private Account recover(Account account) {
        account.deleted = false;
        return account;
    }

    private Object thirdLogin(Map<String, String> params) throws Refused {
        String thirdKey = thirdKey(params);
        String uid = mThirdIds.get(thirdKey);
        Account account = uid == null ? create(params.get("ndid"), Integer.parseInt(required(params, "loginType"))) : mAccounts.get(uid);
        mThirdIds.put(thirdKey, account.uid);
        account.thirdIds.put(required(params, "loginType"), thirdKey);
        return login(account);
    }

    private Object inheritLogin(Map<String, String> params) throws Refused {
        Account account = mAccounts.get(String.valueOf(params.get("uid")));
        if (account == null || !account.inheritCode.equals(params.get("inheritCode"))) {
            throw new Refused(20003, "uid or migration code wrong");
        }
        account.device = params.get("ndid");
        return login(account);
    }

    private Object checkThird(Map<String, String> params) throws Refused {
        account(params);
        String uid = mThirdIds.get(thirdKey(params));
        if (uid == null) {
            throw new Refused(20004, "third account not bound");
        }
        return loginBean(mAccounts.get(uid));
    }

    private Object bindThird(Map<String, String> params) throws Refused {
        Account account = account(params);
        String thirdKey = thirdKey(params);
        String bound = mThirdIds.putIfAbsent(thirdKey, account.uid);
        if (bound != null && !bound.equals(account.uid)) {
            throw new Refused(20005, "third account bound to another account");
        }
        account.thirdIds.put(required(params, "loginType"), thirdKey);
        account.events.add("bind_" + thirdKey.substring(0, thirdKey.indexOf(':')));
        return loginBean(account);
    }

    /** "thirdType:thirdId" of the third-party account in the field thirdInfo. */
    private static String thirdKey(Map<String, String> params) throws Refused {
        JsonObject info = JsonParser.parseString(required(params, "thirdInfo")).getAsJsonObject();
        if (!info.has("thirdType") || !info.has("thirdId")) {
            throw new Refused(1001, "thirdType and thirdId are required");
        }
        return info.get("thirdType").getAsString() + ":" + info.get("thirdId").getAsString();
    }

    private Object createOrder(String channel, Map<String, String> params) throws Refused {
        Account account = account(params);
        String orderId = channel.substring(0, 2).toUpperCase(Locale.ROOT) + mSequence.incrementAndGet()
                + "-" + account.uid + "-" + required(params, "productId");
        Map<String, String> order = new LinkedHashMap<>(params);
        order.put("channel", channel);
        mOrders.put(orderId, order);
        return map("gatewayOrderId", orderId);
    }

    private Object confirmOrder(Map<String, String> params) throws Refused {
        Account account = account(params);
        Map<String, String> order = order(params);
        if (!account.uid.equals(order.get("uid"))) {
            throw new Refused(30001, "no such order for the uid");
        }
        Map<String, Object> confirm = new LinkedHashMap<>();
        confirm.put("productId", order.get("productId"));
        confirm.put("firstConfirm", order.put("confirmed", "1") == null ? 1 : 0);
        confirm.put("addAfLog", 1);
        confirm.put("afLogAmount", units(order.get("price")));
        confirm.put("afLogCurrency", order.get("currency"));
        confirm.put("addFacebookLog", 1);
        confirm.put("facebookLogAmount", units(order.get("price")));
        confirm.put("facebookLogCurrency", order.get("currency"));
        return confirm;
    }

    private Object verify(Map<String, String> params) throws Refused {
        order(params).put("verified", params.get("isPay"));
        return map("orderId", params.get("orderId"));
    }

    /** The store's price in micros, in the currency's units for the revenue events. */
    private static String units(String micros) {
        try {
            return new BigDecimal(micros).movePointLeft(6).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return micros;
        }
    }

    /** The order asked for, with a receipt for it; a restore sends no order id, the receipt's payload (JSON, or Flexion's base64-url JSON) names it. */
    private Map<String, String> order(Map<String, String> params) throws Refused {
        String orderId = params.getOrDefault("orderId", "");
        if (orderId.isEmpty()) {
            try {
                JsonObject receipt = JsonParser.parseString(params.get("receipt")).getAsJsonObject();
                String payload = receipt.get("developerPayload").getAsString();
                orderId = JsonParser.parseString(payload.startsWith("{") ? payload : new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject().get("orderId").getAsString();
            } catch (RuntimeException e) {
                orderId = "";
            }
        }
        Map<String, String> order = mOrders.get(orderId);
        if (order == null) {
            throw new Refused(30001, "no such order: " + params.get("orderId"));
        }
        if (params.getOrDefault("receipt", "").isEmpty()) {
            throw new Refused(30002, "receipt missing");
        }
        return order;
    }

    private Object events(Map<String, String> params) throws Refused {
        Account account = account(params);
        List<?> logged = new Gson().fromJson(params.getOrDefault("events", "[]"), List.class);
        List<Map<String, Object>> unLogged = new ArrayList<>();
        for (String name : account.events) {
            if (!logged.contains(name)) {
                Map<String, Object> event = map("eventName", name);
                event.put("eventValue", map("uid", account.uid));
                event.put("eventValueForRecord", map("uid", account.uid));
                unLogged.add(event);
            }
        }
        return map("eventsUnLogged", unLogged);
    }

    private Object push(Map<String, String> params, boolean needsPushToken) throws Refused {
        required(params, "uid");
        if (needsPushToken) {
            required(params, "pushToken");
        }
        return map("settingState", required(params, "settingState"));
    }

    private static String required(Map<String, String> params, String name) throws Refused {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refused(1001, name + " is required");
        }
        return value;
    }

    private static String base(StandInServer.Request request) {
        return "http://" + request.header("Host");
    }

    private static String language(StandInServer.Request request) {
        return Locale.forLanguageTag(String.valueOf(request.header("Accept-Language"))).getLanguage();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static StandInServer.Response answer(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        return StandInServer.Response.json(body);
    }
}
