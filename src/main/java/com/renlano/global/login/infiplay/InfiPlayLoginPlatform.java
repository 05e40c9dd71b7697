/*
 * Runs a web login inside WebViewLoginActivity and reads the account data from the query string of
 * the URL that the page ends on. initSdk loads the login page URL from resources, and startLogin
 * opens it under request code 10001. onActivityResult maps a cancel to onLoginCancel, and an OK
 * result with a redirectUrl extra to parseRedirectUrl. Every delivery method checks the listener
 * for null first.
 */
package com.renlano.global.login.infiplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.base.FragmentWebViewLogin;
import com.renlano.global.login.base.WebViewLoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * infiplay登录平台
 */
public class InfiPlayLoginPlatform extends BaseLoginPlatform {

    /**
     * This stays null when the resource lookup in initSdk failed; startLogin passes it on as it
     * is.
     */
    private String loginUrl;

    private void deliverSuccess(ThirdLoginInfo info) {
        if (listener != null) {
            listener.onLoginSuccess(info);
        }
    }

    private void parseRedirectUrl(String redirectUrl) {
        Map<String, String> dataMap = new HashMap<>();
        // Only the text after the first '?' is parsed. With no '?' the map stays empty, and all
        // three values passed on are null.
        int beginIndex = redirectUrl.indexOf("?");
        if (beginIndex != -1) {
            String tokens = redirectUrl.substring(beginIndex + 1).trim();
            for (String token : tokens.split("&")) {
                if (token == null) {
                    continue;
                }
                // Each pair is split on '=' and only its first two parts are kept. For example,
                // id=42 maps id to 42, a pair without '=' is skipped, and a later duplicate key
                // overwrites an earlier one.
                String[] args = token.trim().split("=");
                if (args.length >= 2) {
                    dataMap.put(args[0], args[1]);
                }
            }
        }
        // The id, fauth and login values fill the first three arguments; the remaining three are
        // empty strings.
        ThirdLoginInfo result = ThirdLoginInfo.create(dataMap.get("id"), dataMap.get("fauth"),
                dataMap.get("login"), "", "",
                "");
        deliverSuccess(result);
    }

    private void deliverFailure(Throwable e) {
        if (listener != null) {
            listener.onLoginFail(e);
        }
    }

    private void deliverCancel() {
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001 && resultCode == Activity.RESULT_CANCELED) {
            deliverCancel();
        }

        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            String redirectUrl = data.getStringExtra("redirectUrl");
            // An OK result without a redirect URL counts as a failure, not as a cancel.
            if (TextUtils.isEmpty(redirectUrl)) {
                deliverFailure(new Exception("Intent date is null"));
            } else {
                parseRedirectUrl(redirectUrl);
            }
        }
    }

    @Override
    protected boolean isConfigured() {
        //不需要检测，只要组件存在便认为可以用
        return true;
    }

    @Override
    protected void initSdk() {
        try {
            loginUrl = ResourceUtil.getString(context, "infi_play_login_url");
        } catch (Exception e) {
            Logger.w("---InfiPlayLoginPlatform---infi_play_login_url not exist");
        }
    }

    @Override
    protected void startLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("loginLoadUrl", loginUrl);
        bundle.putString("headTitle", ResourceUtil.getString(context, "global_lib_view_login_infi_play_text"));
        Intent intent = WebViewLoginActivity.createIntent(context, FragmentWebViewLogin.class, bundle);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, 10001);
    }

    @Override
    public void logout() {

    }
}
