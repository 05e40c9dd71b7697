/*
 * Copies the game's params, adds the app and merchant ids from AnyConfig, and posts them to the
 * order path under AnyConfig's base URL. The answer comes back later on the listener. A JSON body
 * with orderId gives a map of the five pay keys plus gameOrderId. A body without it gives code
 * 1010. Transport failures pass their own type and message through.
 */
package soltetec.anysdk.api.purchase;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.common.net.request.BaseRequestCallback;
import soltetec.anysdk.common.net.request.VolleyRequestManager;

/**
 * 在渠道服务器上创建订单。成功时的结果表带有渠道支付读取的字段，gameOrderId 为服务器的订单号
 */
public class PurchaseManager {

    private static final String TAG = "PurchaseManager";
    private static final PurchaseManager INSTANCE = new PurchaseManager();
    /**
     * Only these keys reach the result; a missing or null one becomes "", and other values become
     * strings, e.g. gameServerId 7 becomes "7".
     */
    private static final String[] PAY_KEYS = {"productId", "gameRoleId", "gameServerId", "gamePaySuccessUrl", "gameExtraInfo"};

    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public void createOrderId(Activity activity, final HashMap<String, Object> params, final DPSCallBackListener listener) {
        // Copied so the added ids never change the caller's map, which is read again to build the
        // result.
        HashMap<String, Object> request = new HashMap<>(params);
        request.put("appId", AnyConfig.getAny_app_id());
        request.put("merchantId", AnyConfig.getAny_merchant_id());
        // AnyConfig must be initialized first; before that the URL is just "/any/order/" and both
        // ids are empty.
        new VolleyRequestManager().post(AnyConfig.getAnyBaseUrl() + "/any/order/", request, new BaseRequestCallback() {
            @Override
            public void onSuccessData(String body) {
                String orderId;
                try {
                    // getString throws JSONException when orderId is missing or the body is not
                    // JSON, so both cases end in code 1010.
                    orderId = new JSONObject(body).getString("orderId");
                } catch (JSONException e) {
                    LogUtils.e(TAG, "bad order answer: " + body);
                    listener.onFailure(1010, "bad order answer");
                    return;
                }
                HashMap<String, Object> result = new HashMap<>();
                for (String key : PAY_KEYS) {
                    result.put(key, params.get(key) == null ? "" : String.valueOf(params.get(key)));
                }
                result.put("gameOrderId", orderId);
                listener.onSuccess(result);
            }

            @Override
            public void onFailureData(int errorType, String errorString) {
                listener.onFailure(errorType, errorString);
            }
        });
    }
}
