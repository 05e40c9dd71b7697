package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in server: the sign-in services' APIs that the login platforms call after the
 * sign-in SDK answered. WeChat's code-for-token exchange and user info, Naver's and Yandex's profile.
 * Each reads the user back from the code or token that the sign-in stand-in derived: a WeChat code
 * "code_<user>" gives the token "at_<user>", a Naver token is "naver.<id>", a Yandex token "y0_<id>".
 */
final class OAuthRoutes {

    private OAuthRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/sns/oauth2/access_token", OAuthRoutes::weChatToken);
        server.route("/sns/userinfo", OAuthRoutes::weChatUser);
        server.route("/v1/nid/me", request -> {
            String id = bearer(request, "naver.");
            if (id == null) {
                return status(401, map("resultcode", "024", "message", "Authentication failed"));
            }
            return StandInServer.Response.json(map("resultcode", "00", "message", "success", "response",
                    map("id", id, "nickname", "naver" + id, "profile_image", "https://naver.invalid/" + id + ".png",
                            "email", "naver" + id + "@naver.invalid", "name", "Naver " + id)));
        });
        server.route("/info", request -> {
            String id = bearer(request, "y0_");
            if (id == null) {
                return status(401, "invalid token");
            }
            return StandInServer.Response.json(map("id", id, "login", "yandex" + id, "display_name", "Yandex " + id,
                    "default_email", "yandex" + id + "@yandex.invalid", "default_avatar_id", "standin-" + id,
                    "is_avatar_empty", false));
        });
    }

    /** WeChat answers an error as {"errcode","errmsg"} with status 200. */
    private static StandInServer.Response weChatToken(StandInServer.Request request) {
        Map<String, String> params = request.params();
        String code = String.valueOf(params.get("code"));
        // Any non-empty appid and secret pass here, unlike WeChat, which checks them against the
        // registered app before it exchanges a code.
        if (!code.startsWith("code_") || isEmpty(params.get("appid")) || isEmpty(params.get("secret"))) {
            return StandInServer.Response.json(map("errcode", 40029, "errmsg", "invalid code"));
        }
        String user = code.substring(5);
        return StandInServer.Response.json(map("access_token", "at_" + user, "expires_in", 7200,
                "refresh_token", "rt_" + user, "openid", "o_" + Integer.toHexString((params.get("appid") + user).hashCode()),
                "scope", "snsapi_userinfo"));
    }

    private static StandInServer.Response weChatUser(StandInServer.Request request) {
        Map<String, String> params = request.params();
        String token = String.valueOf(params.get("access_token"));
        // The openid only has to be non-empty and is echoed back; WeChat checks that it belongs to
        // the access token. Tokens here also never expire, although the exchange says expires_in
        // 7200.
        if (!token.startsWith("at_") || isEmpty(params.get("openid"))) {
            return StandInServer.Response.json(map("errcode", 40001, "errmsg", "invalid credential"));
        }
        String user = token.substring(3);
        return StandInServer.Response.json(map("openid", params.get("openid"), "nickname", "wx_" + user, "sex", 0,
                "headimgurl", "https://wx.invalid/" + user + ".png", "unionid", "u_" + user));
    }

    /** The id after the prefix of the Bearer token, or null. */
    private static String bearer(StandInServer.Request request, String prefix) {
        String auth = String.valueOf(request.header("Authorization"));
        return auth.startsWith("Bearer " + prefix) ? auth.substring(7 + prefix.length()) : null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static StandInServer.Response status(int status, Object body) {
        byte[] bytes = StandInServer.Response.json(body).body;
        return new StandInServer.Response(status, "application/json; charset=utf-8", bytes);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
