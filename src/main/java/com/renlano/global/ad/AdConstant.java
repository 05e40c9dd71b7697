/*
 * Maps ad platform codes to event-name prefixes. It also keeps a process-wide record of the
 * enabled platforms, stored as a product of the prime codes 2, 3 and 5.
 */
package com.renlano.global.ad;

import com.renlano.global.base.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdConstant {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ADType {
    }

    // 2: facebook, 3: firebase, 5: appsflyer
    public static String prefixEventName(String orignalEventName, @ADType int type) {
        String sdkPre;
        switch (type) {
            case 2:
                sdkPre = "fb_";
                break;
            case 3:
                sdkPre = "ge_";
                break;
            case 5:
                sdkPre = "af_";
                break;
            default:
                Logger.w2("AD type is error");
                return null;
        }
        return sdkPre + orignalEventName;
    }

    // 已启用的类型以质数乘积记录，1 表示尚未启用
    private static int enabledFlags = 1;

    public static void enableAdType(@ADType int type) {
        if (isAdTypeEnabled(type)) {
            return;
        }
        // Example: enabling 2 and then 5 gives 1*2*5 = 10; 10 % 3 = 1, so code 3 reads as off. The
        // early return stops a repeated enable from multiplying the same factor in again.
        enabledFlags *= type;
    }

    public static boolean isAdTypeEnabled(@ADType int type) {
        return enabledFlags % type == 0;
    }
}
