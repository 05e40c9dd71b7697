/*
 * Process-wide holder for the settings CorePlatform.init copies in (domain, app id, private key,
 * device id, application context), plus a pay callback and a lazily read ONE store public key.
 * Fields are plain values with no checks, so getters return null or 0 until something sets them.
 */
package com.renlano.gateway.core;

import android.content.Context;
import android.text.TextUtils;

import com.renlano.gateway.core.util.AppLogger;
import com.renlano.gateway.core.util.MetaDataReader;

/**
 * GateWay 单例配置类
 */
public class GatewayConfig {
    /**
     * volatile lets the double-checked getInstance publish a fully constructed object to other
     * threads.
     */
    private volatile static GatewayConfig INSTANCE = null;
    private String appId;
    private String privateKey;
    private String domain;
    private String deviceId;
    private Context context;
    private int payType;
    private String oneStorePublicKey;

    private IGWSdkAPICallback.ISdkPayCallback payCallback;


    private GatewayConfig() {
    }

    /**
     * Only the first callers take the lock and create the instance; later calls return it from the
     * unsynchronised first test.
     */
    public static GatewayConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (GatewayConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GatewayConfig();
                }
            }
        }

        return INSTANCE;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPayCallback(IGWSdkAPICallback.ISdkPayCallback callback) {
        this.payCallback = callback;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public int getPayType() {
        return payType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAppId() {
        return appId;
    }

    public void setDeviceId(String gatewayDeviceKey) {
        this.deviceId = gatewayDeviceKey;
    }

    public String getDomain() {
        return domain;
    }

    public String getOneStorePublicKey(){
        // Read from manifest meta-data on first use through the stored context, which must be set
        // first (CorePlatform.init does this). Only a non-empty value is kept, so after a failed
        // read the error is logged, the empty value is returned and the read is tried again on the
        // next call.
        if(TextUtils.isEmpty(oneStorePublicKey)){
            try {
                oneStorePublicKey = MetaDataReader.readString(getContext(), "gateway_one_store_publicKey");
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error("--MemoryCachePlatform--onePublicKey没有配置!");
            }
        }
        AppLogger.info("--MemoryCachePlatform--onePublicKey:"+oneStorePublicKey);
        return oneStorePublicKey;

    }

    public Context getContext() {
        return context;
    }

    public IGWSdkAPICallback.ISdkPayCallback getPayCallback() {
        return payCallback;
    }

    public String getDeviceId() {
        return deviceId;
    }


    /**
     * Called from CorePlatform.onDestroy; only the callback is cleared, and the other settings
     * survive.
     */
    public void clearPayCallback(){
        payCallback = null;
    }
}
