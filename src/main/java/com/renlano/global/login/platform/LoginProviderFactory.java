/*
 * Maps a platform key such as "google" or "vk" to a new BaseLoginPlatform instance. A second table
 * names one class from each provider's SDK. Before instantiating, create loads that class by name
 * and returns null if it is absent, so a platform whose SDK is not in the build comes back as null
 * instead of an instance. The keys "mailru" and "infiplay" skip that check and have no SDK entry.
 */
package com.renlano.global.login.platform;

import android.text.TextUtils;

import com.renlano.global.base.util.Logger;
import com.renlano.global.login.facebook.FacebookLoginPlatform;
import com.renlano.global.login.google.GoogleLoginPlatform;
import com.renlano.global.login.google.GooglePlayLoginPlatform;
import com.renlano.global.login.infiplay.InfiPlayLoginPlatform;
import com.renlano.global.login.line.LineLoginPlatform;
import com.renlano.global.login.mailru.MailRuLoginPlatform;
import com.renlano.global.login.twitter.TwitterLoginPlatform;
import com.renlano.global.login.wechat.WeChatLoginPlatform;
import com.renlano.global.login.yandex.YandexLoginPlatform;
import com.renlano.global.login.naver.NaverLoginPlatform;
import com.renlano.global.login.vk.VKLoginPlatform;
import com.renlano.global.login.huawei.HwLoginPlatform;

import java.util.HashMap;

public class LoginProviderFactory {

    private static HashMap<String, Class> platformClasses = new HashMap<>();
    /**
     * Every key that goes through the dependency check needs an entry here; without one, forName
     * receives null, and that is only logged.
     */
    private static HashMap<String, String> platformClassNames = new HashMap<>();
    
    static {
        platformClasses.put("google", GoogleLoginPlatform.class);
        platformClasses.put("fb", FacebookLoginPlatform.class);
        platformClasses.put("gp", GooglePlayLoginPlatform.class);
        platformClasses.put("vk", VKLoginPlatform.class);
        platformClasses.put("naver", NaverLoginPlatform.class);
        platformClasses.put("line", LineLoginPlatform.class);
        platformClasses.put("wechat", WeChatLoginPlatform.class);
        platformClasses.put("twitter", TwitterLoginPlatform.class);
        platformClasses.put("yandex", YandexLoginPlatform.class);
        platformClasses.put("mailru", MailRuLoginPlatform.class);
        platformClasses.put("infiplay", InfiPlayLoginPlatform.class);
        platformClasses.put("huawei", HwLoginPlatform.class);
    
        
        platformClassNames.put("google", "com.google.android.gms.auth.api.signin.GoogleSignIn");
        platformClassNames.put("fb", "com.facebook.login.LoginManager");
        platformClassNames.put("gp", "com.google.android.gms.games.Games");
        platformClassNames.put("vk", "com.vk.api.sdk.VK");
        platformClassNames.put("naver", "com.nhn.android.naverlogin.OAuthLogin");
        platformClassNames.put("line", "com.linecorp.linesdk.api.LineApiClient");
        platformClassNames.put("wechat", "com.tencent.mm.opensdk.openapi.WXAPIFactory");
        platformClassNames.put("twitter", "com.twitter.sdk.android.core.Twitter");
        platformClassNames.put("yandex", "com.yandex.authsdk.YandexAuthSdk");
        platformClassNames.put("huawei", "com.huawei.hms.support.hwid.service.HuaweiIdAuthService");
    }

    public static BaseLoginPlatform create(String platform) {
        try {
            if(needsDependencyCheck(platform)) {
                // For an unknown or empty key the name is null, so forName throws a
                // NullPointerException rather than ClassNotFoundException; the generic catch only
                // logs it and creation carries on.
                Class.forName(platformClassNames.get(platform));
            }
        } catch (ClassNotFoundException e) {
            Logger.w2(platform + ": dependence is not exit:" + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.e("", e);
        }
        try {
            // An unknown key has no entry, so getName throws NullPointerException, which is caught
            // below and makes create return null; for example, "foo" is logged at the check and
            // then ends here with null.
            Class clazz = Class.forName(platformClasses.get(platform).getName());
            // newInstance needs a public no-argument constructor, and every call builds a fresh
            // instance; nothing is cached.
            return (BaseLoginPlatform) clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean needsDependencyCheck(String platform) {
        // Null or empty keys take the check path and, having no SDK entry, end with null from
        // create.
        if(TextUtils.isEmpty(platform)) return true;
        switch(platform) {
            case "mailru" :
                return false;
            case "infiplay":
                return false;
            default:
                return true;
        }
    }
}
