/*
 * Maps integer platform ids to SharePlatform subclasses and instantiates them reflectively. Ids 1
 * and 12 also name a marker class from the vendor SDK. createPlatform first has isSupported try to
 * load that class, so a build without the SDK gets null instead of a crash.
 */
package com.renlano.global.share.factory;

import android.util.SparseArray;

import com.renlano.global.share.facebook.FacebookSharePlatform;
import com.renlano.global.share.instagram.InsSharePlatform;
import com.renlano.global.share.twitter.TwitterSharePlatform;
import com.renlano.global.share.vk.VkSharePlatform;
import com.renlano.global.share.wechat.WeChatSharePlatform;

/**
 * 分享平台工厂(内部)
 */

public class PlatformFactory {
    /**
     * Platform id to implementation class; ids 1, 3, 9, 12 and 16 are registered.
     */
    private static SparseArray<Class> shareClasses = new SparseArray<>();

    private static SparseArray<String> sdkClassNames = new SparseArray<>();

    static {
        shareClasses.put(1, FacebookSharePlatform.class);
        shareClasses.put(9, VkSharePlatform.class);
        shareClasses.put(16, InsSharePlatform.class);
        shareClasses.put(12, WeChatSharePlatform.class);
        shareClasses.put(3, TwitterSharePlatform.class);
        sdkClassNames.put(1, "com.facebook.share.widget.ShareDialog");
        sdkClassNames.put(12, "com.tencent.mm.opensdk.openapi.IWXAPI");
    }

    public static SharePlatform createPlatform(int platform) {
        //由于强依赖平台SDK，所以需要判断对应的SDK是否存在
        if (isSupported(platform)) {
            try {
                // The class needs a public no-argument constructor. An unregistered id gets null
                // from get, and the resulting NullPointerException lands in the last catch, so the
                // method returns null.
                return (SharePlatform) Class.forName(shareClasses.get(platform).getName()).newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isSupported(int platform) {
        // Ids other than 1 and 12, registered or not, count as supported without any check.
        boolean supported = true;
        if (1 == platform || 12 == platform) {
            try {
                Class.forName(sdkClassNames.get(platform));
                return supported;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            supported = false;
        }
        return supported;
    }
}
