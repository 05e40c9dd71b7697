/*
 * Stand-in for the customer-support chat SDK (ELvaChatServiceSdk) that AIHelpManager finds by class
 * name: init succeeds at once, and the chat and the FAQ open a plain screen listing what they were
 * given. The last screen's text is kept for tests (lastShown).
 */
package com.miraro.chatbot.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

public final class ELvaChatServiceSdk {

    public interface OnInitializationCallback {
        void onInitialized();
    }

    private static OnInitializationCallback sCallback;
    private static Context sContext;
    private static String sUserId;
    private static String sUserName;
    private static String sLanguage;
    public static String lastShown;

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        sCallback = callback;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setUserName(String userName) {
        sUserName = userName;
    }

    public static void setSDKLanguage(String language) {
        sLanguage = language;
    }

    /**
     * The appSecret, domain and appId are ignored here, so values that the real service would turn
     * down never fail. The callback fires only if it was set before this call.
     */
    public static void init(Activity activity, String appSecret, String domain, String appId) {
        sContext = activity.getApplicationContext();
        if (sCallback != null) sCallback.onInitialized();
    }

    public static void showElva(String name, String uid, String serverId, String showContactFlag, HashMap<String, Object> params) {
        show("Chat\nname: " + name + "\nuid: " + uid + "\nserverId: " + serverId + "\ncontact: " + showContactFlag + "\n" + params);
    }

    public static void showFAQs(HashMap<String, Object> params) {
        show("FAQ\n" + params);
    }

    private static void show(String text) {
        lastShown = text + "\nuser: " + sUserId + " " + sUserName + "\nlanguage: " + sLanguage;
        sContext.startActivity(new Intent(sContext, ChatActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("text", lastShown));
    }

    public static class ChatActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView view = new TextView(this);
            view.setText(getIntent().getStringExtra("text"));
            setContentView(view);
        }
    }
}
