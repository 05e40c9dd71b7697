/*
 * Looks up a string resource ID by name in the app's own package; getIdentifier returns 0 when no
 * such resource exists.
 */
package soltetec.anysdk.common.base.utils;

import android.content.Context;

/**
 * 按名字查找应用包中的资源
 */
public class DpsResourceUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
