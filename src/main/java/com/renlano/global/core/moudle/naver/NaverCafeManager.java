package com.renlano.global.core.moudle.naver;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.core.PlugCore;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;

public class NaverCafeManager {
    public static void start(Context context) {
        PlugCore.setDelegate(new NaverCafeAccount(context));
        // Every Glink call below runs even when initSdk returned early because the SDK or its
        // config is missing.
        initSdk(context);

        // Set video recording mode
        // Use Glink.setUseVideoRecord to false, which means Naver bottom bar does not need to enable video recording
        Glink.setUseVideoRecord(context, false);

        // Set screenshot mode
        // Use Glink.setUseScreenshot > to false, which means Naver bottom bar does not need to enable screenshot
        Glink.setUseScreenshot(context, false);

        Glink.startHome(context);
    }

    private static void initSdk(Context context){

        try {
            // Checks that the Naver SDK class is present before any of its setup runs.
            Class.forName("com.naver.glink.android.sdk.Glink");
        } catch (Exception e){
            Logger.error("---NaverCafeManager---cafeSDK does not exits",e);
            return;
        }
        // Reads the three config values only to check that they exist; the values are thrown away
        // and read again for init.
        try{
            String oauthClientId = ResourceUtil.getString(context, "naver_oauth_client_id");
            String oauthClientSecret = ResourceUtil.getString(context, "naver_oauth_client_secret");
            int cafeId = ResourceUtil.getInt(context, "naver_cafe_id");
        } catch (Exception e){
            Logger.error("---NaverCafeManager---naver_oauth_client_id，naver_oauth_client_secret and  naver_cafe_id does not config in globalsdk_config",e);
            return;
        }

        Glink.init(context, ResourceUtil.getString(context, "naver_oauth_client_id"), ResourceUtil.getString(context, "naver_oauth_client_secret"), ResourceUtil.getInt(context, "naver_cafe_id"));
    }
}
