/*
 * Turns an incoming activity intent into a DeepLinkEvent and reports it to both the third-party
 * and SDK event recorders. Before the privacy agreement is accepted, the event is parked in
 * SdkSessionState instead. That slot holds one event, so a later link replaces an earlier one, and
 * dispatchPending sends and clears it once consent is given. The link prefix comes from the
 * facebook_app_id string resource, both for parsing and for probing whether a link can be opened.
 */
package com.renlano.global.core.moudle.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkHandler {

    /**
     * Does nothing when no event is parked. The slot is cleared after tracking, so calling this
     * again does not report the same event twice.
     */
    public static void dispatchPending() {
        DeepLinkEvent pending = SdkSessionState.getInstance().getModuleHandler();
        if (pending != null) {
            trackEvent(pending.getEventName(), pending.getParams());
            SdkSessionState.getInstance().setModuleHandler(null);
        }
    }

    /**
     * Tracks the deep link event of the intent right away if the privacy agreement is accepted,
     * otherwise keeps it until {@link #dispatchPending()} is called.
     *
     * @param intent the intent that started the activity
     */
    public static void handleIntent(Intent intent) {
        DeepLinkEvent deepLinkEvent = parseDeepLink(intent);
        if (deepLinkEvent == null) {
            return;
        }
        if (SdkSessionState.getInstance().isPrivacyAgreed()) {
            trackEvent(deepLinkEvent.getEventName(), deepLinkEvent.getParams());
        } else {
            SdkSessionState.getInstance().setModuleHandler(deepLinkEvent);
        }
    }

    /**
     * Both recorders get the same name and params. Params may be null when the link had fewer than
     * two query parameters.
     */
    private static void trackEvent(String eventName, Map<String, String> params) {
        EventRecorder.getThirdPartyRecorder().trackEvent(eventName, params);
        EventRecorder.getSdkRecorder().logEvent(eventName, params);
    }

    /**
     * Checks whether an activity on the device can handle the event deep link.
     */
    public static boolean canOpenFacebookLink(Context context) {
        // Starts as true, so an exception while building or resolving the intent is only logged
        // and the method still returns true.
        boolean hasFacebook = true;
        String appId = ResourceUtil.getString(context, "facebook_app_id");
        String deepLink = "wp" + appId + "://event";
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(deepLink);
            intent.setData(uri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                hasFacebook = false;
            }
        } catch (Exception e) {
            Logger.warn("--DeepLink--" + e.getMessage());
        }
        return hasFacebook;
    }

    /**
     * Parses a deep link of the form wp{facebook_app_id}://event?eventName=...
     */
    @Nullable
    private static DeepLinkEvent parseDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        String appId = ResourceUtil.getString(AppContext.getContext(), "facebook_app_id");
        String deepLink = "wp" + appId + "://event";
        String uriData = uri.toString();
        if (TextUtils.isEmpty(uriData) || !uriData.startsWith(deepLink)) {
            return null;
        }
        String eventName = uri.getQueryParameter("eventName");
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        DeepLinkEvent deepLinkEvent = new DeepLinkEvent();
        deepLinkEvent.setEventName(eventName);
        int paramStart = uriData.indexOf("?");
        if (paramStart != -1) {
            String paramsStr = uriData.substring(paramStart + 1);
            String[] params = paramsStr.split("&");
            if (params.length >= 2) {
                Map<String, String> paramsMap = new HashMap<>();
                for (int i = 0; i < params.length; i++) {
                    // Pieces that split into fewer than two parts, such as flag or key=, are
                    // skipped. For a=b=c only b is kept, and a repeated key keeps its last value.
                    // Values are raw, not URL-decoded the way eventName is.
                    String[] keyValue = params[i].split("=");
                    if (keyValue.length >= 2) {
                        paramsMap.put(keyValue[0], keyValue[1]);
                    }
                }
                deepLinkEvent.setParams(paramsMap);
            }
        }
        Logger.debug("--DeepLink--deepLink data : " + deepLinkEvent.toString());
        return deepLinkEvent;
    }
}
