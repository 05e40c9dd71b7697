/*
 * Holds one entry of the channel config as Gson fills it; the getters return the fields
 * themselves.
 */
package soltetec.anysdk.common.channel;

import java.util.HashMap;

/**
 * 渠道配置中的一项。SDKInfo 是交给渠道 initChannel 的参数（anyBaseUrl、isApi、isDebug）
 */
public class ChannelBean {

    private String name;
    private String className;
    private String any_sdk_id;
    private String any_app_id;
    private String any_merchant_id;
    /**
     * Gson can use the implicit no-argument constructor, so a config entry that leaves SDKInfo out
     * keeps this empty map.
     */
    private HashMap<String, String> SDKInfo = new HashMap<>();

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getAny_sdk_id() {
        return any_sdk_id;
    }

    public String getAny_app_id() {
        return any_app_id;
    }

    public String getAny_merchant_id() {
        return any_merchant_id;
    }

    public HashMap<String, String> getSDKInfo() {
        return SDKInfo;
    }
}
