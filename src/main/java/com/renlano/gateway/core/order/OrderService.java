/*
 * Each public method builds a parameter map sorted by key and passes it to post. post checks the
 * network, adds the common fields, signs the parameters and enqueues an asynchronous form POST.
 * Every outcome, including early failures, goes back through answer on the main thread. A request
 * succeeds only with HTTP 2xx, a JSON code of 0 and a non-empty data entry named by resultKey,
 * which is always "orderId" here. The OkHttp client and the main-thread Handler are shared
 * statics.
 */
package com.renlano.gateway.core.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.renlano.gateway.core.GatewayConfig;
import com.renlano.gateway.core.PayType;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.gateway.core.util.AppLogger;
import com.renlano.gateway.core.util.ErrorDialogHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the gateway server at GatewayConfig.getDomain(): order creation and purchase
 * verification. Each request carries appId, deviceId and a timestamp and is signed (SHA256withRSA,
 * Base64) with the app's private key over its parameters sorted by name as "k=v&k=v".
 */
public class OrderService {
    /**
     * One client is shared by all gateway requests, so they reuse its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks reach the caller on the main thread whatever thread
     * the result arrives on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void createGoogleOrder(Context context, String userId, String serverId, String roleId, String outOrderNo,
                                         String attachment, Product product, OrderCallback<String> callback) {
        Map<String, String> params = orderParams(userId, serverId, roleId, outOrderNo, product);
        // Only Google orders carry the attachment; a null attachment is sent and signed as an
        // empty string.
        params.put("attachment", attachment);
        post(context, "/gateway/order/google", params, "orderId", callback);
    }

    public static void createOneStoreOrder(Context context, String userId, String serverId, String roleId, String outOrderNo,
                                           Product product, OrderCallback<String> callback) {
        post(context, "/gateway/order/onestore", orderParams(userId, serverId, roleId, outOrderNo, product), "orderId", callback);
    }

    /**
     * Has the gateway server check a store receipt against the order it names; answers that order's id.
     */
    public static void verifyPurchase(Context context, @PayType int payType, String userId, PurchaseInfo purchaseInfo,
                                      OrderCallback<String> callback) {
        // A TreeMap keeps the keys in alphabetical order, which is the order post signs them in.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("receipt", purchaseInfo.getReceipt());
        params.put("signature", purchaseInfo.getReceiptSignature());
        // Every pay type other than ONE_STORE goes to the Google verify path.
        String path = payType == PayType.ONE_STORE ? "/gateway/pay/onestore/verify" : "/gateway/pay/google/verify";
        post(context, path, params, "orderId", callback);
    }

    private static Map<String, String> orderParams(String userId, String serverId, String roleId, String outOrderNo, Product product) {
        // The map must stay a mutable TreeMap, because post adds keys to it and signs in key
        // order. If product is null, its four fields appear in neither the form nor the signature.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("outOrderNo", outOrderNo);
        if (product != null) {
            params.put("productId", product.getProductId());
            params.put("price", product.getPrice());
            params.put("currency", product.getCurrency());
            params.put("title", product.getTitle());
        }
        return params;
    }

    private static void post(Context context, String path, Map<String, String> params, final String resultKey,
                             final OrderCallback<String> callback) {
        // Even this early failure goes through answer, so the callback still runs on the main
        // thread.
        if (!ErrorDialogHelper.checkNetwork(context)) {
            answer(callback, null, "network unavailable");
            return;
        }
        GatewayConfig config = GatewayConfig.getInstance();
        // The common fields are written into the caller's map and overwrite any entries with the
        // same names.
        params.put("appId", config.getAppId());
        params.put("deviceId", config.getDeviceId());
        // The timestamp is in seconds, not milliseconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        FormBody.Builder form = new FormBody.Builder();
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value becomes "" in both the form and the signed text, so the server sees the
            // same value that was signed.
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.add(entry.getKey(), value);
            // The result is "k=v" pairs joined by "&" without URL encoding; for example, appId 7,
            // deviceId d, receipt r, signature s, timestamp T and userId 42 give
            // "appId=7&deviceId=d&receipt=r&signature=s&timestamp=T&userId=42".
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(value);
        }
        try {
            // "sign" is added after the loop, so it is not part of the signed text; a bad key
            // aborts the request before anything is sent.
            form.add("sign", sign(content.toString(), config.getPrivateKey()));
        } catch (Exception e) {
            AppLogger.error("--OrderService--sign failed: " + e);
            answer(callback, null, "sign failed");
            return;
        }
        String domain = config.getDomain();
        // Only one trailing slash is removed, so a domain ending in "/" does not produce
        // "//gateway" when the path is appended.
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        Request request = new Request.Builder().url(domain + path).post(form.build()).build();
        AppLogger.info("--OrderService--request " + request.url() + " " + content);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(callback, null, "request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including early returns
                // and exceptions.
                try (Response r = response) {
                    String body = r.body() == null ? "" : r.body().string();
                    AppLogger.info("--OrderService--response " + r.code() + " " + body);
                    if (!r.isSuccessful()) {
                        answer(callback, null, "http " + r.code());
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    // A missing code is read as -1 and counts as a failure; the message then falls
                    // back to text such as "code -1".
                    if (json.optInt("code", -1) != 0) {
                        answer(callback, null, json.optString("msg", "code " + json.optInt("code", -1)));
                        return;
                    }
                    // A missing "data" object throws and is reported as a bad answer; a missing or
                    // empty resultKey is caught on the next line.
                    String result = json.getJSONObject("data").optString(resultKey);
                    if (TextUtils.isEmpty(result)) {
                        answer(callback, null, "no " + resultKey + " in answer");
                    } else {
                        answer(callback, result, null);
                    }
                } catch (Exception e) {
                    // This also covers a body that is not JSON and failures while reading the
                    // body.
                    answer(callback, null, "bad answer: " + e.getMessage());
                }
            }
        });
    }

    private static String sign(String content, String privateKey) throws Exception {
        // privateKey must be Base64 text of a PKCS#8 RSA key; bad input throws, and post reports
        // that as "sign failed".
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP leaves line breaks out of the signature, so it stays a single form value.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static void answer(final OrderCallback<String> callback, final String result, final String errMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null errMsg selects success. Every failure path passes a non-null message, so
                // failures never reach onSuccess.
                if (errMsg == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(errMsg);
                }
            }
        });
    }
}
