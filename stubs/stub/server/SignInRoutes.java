package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server: the sign-in endpoints that the login platforms call over HTTP.
 * <ul>
 * <li>POST /oauth2/v3/token (Huawei): an authorization-code grant (grant_type, code, client_id,
 * client_secret, redirect_uri) answers {access_token, id_token, scope, token_type, expires_in}
 * derived from the code; a wrong grant or a missing field answers HTTP 400 {error, error_description}.</li>
 * <li>GET /mailru/oauth/authorize?client_id=&redirect_uri= and GET /infiplay/login: a login page
 * whose form sends the user's login to .../oauth/login; that page goes on (meta refresh) to the
 * redirect that carries the token: for Mail.ru redirect_uri#access_token=T&x_mailru_vid=V, for
 * InfiPlay https://infiplay.com/oauth/callNative?id=&fauth=&login=.</li>
 * <li>GET /mailru/platform/api?method=users.getInfo&app_id=&session_key=&sig=: [{uid, nick, pic}]
 * of the token's user, when sig is the MD5 of uid + the sorted "k=v" params + the app's private
 * key; else {"error":{error_code, error_msg}}.</li>
 * </ul>
 */
public final class SignInRoutes {

    /** Mail.ru app id to private key; the stand-in app of the SDK's settings is known from the start. */
    private static final Map<String, String> MAIL_RU_KEYS = new ConcurrentHashMap<>();
    /** Mail.ru access token to the user's login. */
    private static final Map<String, String> MAIL_RU_TOKENS = new ConcurrentHashMap<>();

    static {
        MAIL_RU_KEYS.put("700001", "standin-mailru-private-key");
    }

    private SignInRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/oauth2/v3/token", SignInRoutes::hwToken);
        server.route("/mailru/oauth/authorize", r -> loginPage("Mail.ru", "/mailru/oauth/login", r.params()));
        server.route("/mailru/oauth/login", SignInRoutes::mailRuLogin);
        server.route("/mailru/platform/api", SignInRoutes::mailRuApi);
        server.route("/infiplay/login", r -> loginPage("InfiPlay", "/infiplay/oauth/login", r.params()));
        server.route("/infiplay/oauth/login", SignInRoutes::infiPlayLogin);
    }

    private static StandInServer.Response hwToken(StandInServer.Request request) {
        Map<String, String> p = request.params();
        String code = p.get("code");
        // Any non-empty client_id, client_secret and redirect_uri pass, and the code is not
        // matched to any issued one, unlike Huawei, which validates them.
        if (!"POST".equals(request.method) || !"authorization_code".equals(p.get("grant_type")) || isEmpty(code)
                || isEmpty(p.get("client_id")) || isEmpty(p.get("client_secret")) || isEmpty(p.get("redirect_uri"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", 1102);
            error.addProperty("error_description", "invalid request");
            return new StandInServer.Response(400, "application/json; charset=utf-8",
                    error.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "hwat." + md5(p.get("client_id") + code));
        // This id_token is a plain string, not the signed JWT that an OpenID Connect provider such
        // as Huawei returns, so a client that decodes it fails.
        token.addProperty("id_token", "hwid." + md5(code));
        token.addProperty("scope", "openid profile");
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", 3600);
        return StandInServer.Response.json(token.toString());
    }

    private static StandInServer.Response loginPage(String title, String action, Map<String, String> params) {
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            hidden.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"")
                    .append(html(e.getValue())).append("\">\n");
        }
        // The form asks only for a login, with no password, so any name signs in.
        return StandInServer.Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body>\n<h3>" + title + " login</h3>\n<form method=\"get\" action=\"" + action + "\">\n"
                + hidden + "<input name=\"login\" placeholder=\"Login\">\n<button type=\"submit\">Log in</button>\n"
                + "</form>\n</body></html>\n");
    }

    private static StandInServer.Response mailRuLogin(StandInServer.Request request) {
        Map<String, String> p = request.params();
        String login = p.get("login");
        if (isEmpty(login) || isEmpty(p.get("redirect_uri")) || !MAIL_RU_KEYS.containsKey(String.valueOf(p.get("client_id")))) {
            return StandInServer.Response.html("<html><body>Login failed</body></html>");
        }
        // The same client and login always give the same token. It stays valid for the life of the
        // process, although the redirect says expires_in 86400.
        String token = md5("mailru" + p.get("client_id") + login);
        MAIL_RU_TOKENS.put(token, login);
        return redirect(p.get("redirect_uri") + "#access_token=" + token + "&token_type=bearer&expires_in=86400"
                + "&x_mailru_vid=" + vid(login));
    }

    private static StandInServer.Response mailRuApi(StandInServer.Request request) {
        Map<String, String> p = request.params();
        String login = MAIL_RU_TOKENS.get(String.valueOf(p.get("session_key")));
        String key = MAIL_RU_KEYS.get(String.valueOf(p.get("app_id")));
        if (login == null || key == null) {
            return mailRuError(102, "Session expired");
        }
        StringBuilder base = new StringBuilder(vid(login));
        new TreeMap<>(p).forEach((k, v) -> base.append("sig".equals(k) ? "" : k + "=" + v));
        if (!md5(base + key).equals(p.get("sig"))) {
            return mailRuError(104, "Signature is invalid");
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", vid(login));
        user.addProperty("nick", login.contains("@") ? login.substring(0, login.indexOf('@')) : login);
        user.addProperty("pic", "http://" + request.header("Host") + "/mailru/avatar/" + vid(login) + ".jpg");
        JsonArray users = new JsonArray();
        users.add(user);
        return StandInServer.Response.json(users.toString());
    }

    private static StandInServer.Response infiPlayLogin(StandInServer.Request request) {
        String login = request.params().get("login");
        if (isEmpty(login)) {
            return StandInServer.Response.html("<html><body>Login failed</body></html>");
        }
        return redirect("https://infiplay.com/oauth/callNative?id=" + vid(login) + "&fauth=" + md5("infiplay" + login)
                + "&login=" + URLEncoder.encode(login, StandardCharsets.UTF_8));
    }

    private static StandInServer.Response mailRuError(int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_msg", msg);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return StandInServer.Response.json(body.toString());
    }

    /** The page that goes on to the redirect at once, as the web login screen follows it. */
    private static StandInServer.Response redirect(String url) {
        // The redirect is an HTML page with a meta refresh and status 200, not the HTTP 302 that
        // an OAuth 2.0 authorization endpoint sends.
        return StandInServer.Response.html("<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + html(url)
                + "\"></head><body></body></html>");
    }

    private static String vid(String login) {
        return String.valueOf(1000000000L + (login.hashCode() & 0x7fffffffL));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
