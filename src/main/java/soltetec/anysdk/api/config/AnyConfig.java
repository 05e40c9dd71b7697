/*
 * Static store of the SDK ids and base URL, which PurchaseManager uses to build its order request.
 * All four start empty and are replaced together by initAnyInfo, so every getter returns "" before
 * that call. Nothing is saved, so the values last only as long as the process.
 */
package soltetec.anysdk.api.config;

import soltetec.anysdk.common.base.utils.ContextUtils;

/**
 * 初始化成功后由渠道配置得到的SDK参数
 */
public class AnyConfig {

    private static String any_sdk_id = "";
    private static String any_app_id = "";
    private static String any_merchant_id = "";
    private static String anyBaseUrl = "";

    public static void initAnyInfo(String sdkId, String appId, String merchantId, String baseUrl) {
        any_sdk_id = sdkId;
        any_app_id = appId;
        any_merchant_id = merchantId;
        anyBaseUrl = baseUrl;
    }

    /**
     * Only forwards to ContextUtils; no id is stored here.
     */
    public static String getUniquePsuedoID() {
        return ContextUtils.getUniquePsuedoID();
    }

    public static String getAny_sdk_id() {
        return any_sdk_id;
    }

    public static String getAny_app_id() {
        return any_app_id;
    }

    public static String getAny_merchant_id() {
        return any_merchant_id;
    }

    public static String getAnyBaseUrl() {
        return anyBaseUrl;
    }
}
