/*
 * Every lookup goes through the calling context's own package, so these read the host app's
 * manifest and resources, not the library's.
 */
package com.renlano.gateway.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's manifest meta-data and looks its resources up by name.
 */
public class MetaDataReader {

    public static String readString(Context context, String key) throws PackageManager.NameNotFoundException {
        // The package manager's NameNotFoundException propagates, so callers must handle it.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        // A missing bundle or key gives null rather than the string "null" that String.valueOf
        // would make.
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        // Any value type is turned into text; an integer 5 becomes "5".
        return String.valueOf(metaData.get(key));
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    /**
     * Returns 0 when no resource of that name and type exists. It is package-private so
     * PayTypeResolver can reuse it.
     */
    static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
