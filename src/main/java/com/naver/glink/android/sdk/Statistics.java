/*
 * Sends statistics as URL-encoded form POSTs to the API host. send builds the form on the caller's
 * thread, adding the community id, lounge number, current session id and version after the
 * caller's parameters. It then hands the form to one background thread, so posts go out one at a
 * time, in call order. post encodes the form, writes it and reads the status, and it logs any
 * failure instead of throwing.
 */
package com.naver.glink.android.sdk;

import com.naver.plug.cafe.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plug-in's statistics: each is a form POST to the API server, sent in the background in the order
 * given, with the community, the channel and the session it belongs to.
 */
public class Statistics {
    private static final Logger log = Logger.getLogger(Statistics.class.getSimpleName());
    /**
     * A single thread, so requests never overlap and keep the order in which send was called.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    /** Sends a statistic code, e.g. "GSP" when the SDK ends. */
    public static void sendRequest(String code) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        send("/stats", params);
    }

    /** Posts the parameters to the path of the API server, with the community, lounge, session and version. */
    public static void send(String path, Map<String, String> params) {
        // Copied so that later changes to the caller's map do not reach the queued post. An added
        // key overwrites a caller key of the same name but keeps that key's first position.
        final Map<String, String> form = new LinkedHashMap<>(params);
        form.put("communityId", String.valueOf(SdkConfig.getCommunityId()));
        form.put("loungeNo", String.valueOf(SdkConfig.getConfig().getLoungeNo()));
        // Read now rather than in the background, so the statistic belongs to the session current
        // at call time; for example, close sends GSP before reset.
        form.put("session", SdkState.getSessionId());
        form.put("version", SdkConfig.getConfig().version);
        // The path is appended as is to the configured API host.
        final String url = SdkConfig.getInstance().hosts.apiHost + path;
        SENDER.execute(() -> post(url, form));
    }

    private static void post(String url, Map<String, String> form) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Adds & only between pairs, so code=GSP followed by communityId=5 becomes
                // code=GSP&communityId=5.
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf turns a null value into the text null before encoding, so a
                // missing session or version does not throw here.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode completes the request and waits for the status. A status of 400 or
            // above is only logged, and nothing is retried.
            int status = connection.getResponseCode();
            if (status >= 400) {
                log.error("%s answered %d", url, status);
            }
        } catch (Exception e) {
            log.error("cannot send to " + url, e);
        } finally {
            // Runs on success and on error, releasing the connection after every attempt.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
