/*
 * Singleton entry point for the game's direct calls. The two login methods first check through
 * ConfigChecker that the SDK is initialized and return doing nothing if it isn't. They then hand
 * off to ApiClient with a ThirdLoginCallback bound to the activity. The other methods pass
 * straight through to LoginAssistPlatform or BusinessPlatform without that check.
 */
package com.renlano.global.core;

import android.app.Activity;
import android.content.Context;

import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.business.BusinessPlatform;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.callback.ThirdLoginCallback;
import com.renlano.global.core.utils.ConfigChecker;

import java.util.ArrayList;

/**
 * The SDK's API for calls the game makes without the SDK's screens. A login ends in the login
 * callback given to initSdk.
 */
public class GlobalSDKGamePlatform {

    private static final GlobalSDKGamePlatform INSTANCE = new GlobalSDKGamePlatform();

    /**
     * Protected, so the class can be extended, while getInstance hands out the single shared
     * instance.
     */
    protected GlobalSDKGamePlatform() {
    }

    public static GlobalSDKGamePlatform getInstance() {
        return INSTANCE;
    }

    /**
     * A new guest account for this device.
     */
    public void guestLoginByGame(Activity activity) {
        if (!ConfigChecker.checkSdkInitialized(activity, "guestLoginByGame")) return;
        // The two empty strings fill createNewGuest's leading string parameters.
        ApiClient.createNewGuest(activity, "", "", new ThirdLoginCallback(activity, 0));
    }

    /**
     * A silent login with a saved account's token; type ("ge"/"third") is the token's kind.
     */
    public void loginByGame(Activity activity, String uid, String token, String type) {
        if (!ConfigChecker.checkSdkInitialized(activity, "loginByGame")) return;
        // The order here is token then uid, the reverse of this method's own parameters.
        ApiClient.tokenLogin(activity, token, uid, new ThirdLoginCallback(activity, -1), false);
    }

    public void getDeviceTokens(Context context, IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        LoginAssistPlatform.getDeviceTokens(context, callback);
    }

    public UserInfo getUserInfo(Context context) {
        // Read directly, without the initialization check the login methods make.
        return BusinessPlatform.getUserInfo(context);
    }

    public void gameAddCash(Context context, String productId, String gameOrderId, String roleId, String serverId,
                            String paySuccessUrl, String extraInfo, IGlobalSdkAPICallback.IPayCallback callback) {
        BusinessPlatform.gameAddCash(context, productId, gameOrderId, roleId, serverId, paySuccessUrl, extraInfo, callback, false);
    }

    public void getProductList(Context context, ArrayList<String> productIds, IGlobalSdkAPICallback.IGetProductsCallback callback) {
        BusinessPlatform.getProductList(context, productIds, callback);
    }
}
