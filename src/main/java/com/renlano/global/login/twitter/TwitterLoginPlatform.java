/*
 * Logs in through Twitter Kit by driving a TwitterLoginButton created in code. isConfigured and
 * initSdk both read the twitter_key and twitter_secret string resources; initSdk initializes
 * Twitter and builds the button once with its callback. startLogin clicks the button, and the
 * result must come back through onActivityResult. A successful session is followed by a
 * verifyCredentials call, whose User becomes a ThirdLoginInfo.
 */
package com.renlano.global.login.twitter;

import android.content.Intent;

import com.renlano.global.base.util.Logger;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.base.resource.ResourceUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

/**
 * 请在要添加账号的 Activity 或 Fragment 中托管 onActivityResult
 * 一般是在 Activity 的 onActivityResult 中调用
 * public void onActivityResult(int requestCode, int resultCode, Intent data)
 */
public class TwitterLoginPlatform extends BaseLoginPlatform {

    /**
     * Created once in initSdk; startLogin needs it non-null, and onActivityResult ignores results
     * while it is null.
     */
    private TwitterLoginButton loginButton;

    /**
     * Activity 或 Fragment 中托管 onActivityResult
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The button forwards the result to the callback set in initSdk.
        if (loginButton != null) {
            loginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isConfigured() {
        // The values are discarded; any exception from either lookup counts as not configured.
        try {
            ResourceUtil.getString(context, "twitter_key");
            ResourceUtil.getString(context, "twitter_secret");
        } catch (Exception e) {
            Logger.warn("-----TwitterPlatform-----twitter_key or twitter_secret is not config");
            return false;
        }
        return true;
    }

    @Override
    protected void initSdk() {
        // Twitter.initialize runs on every initSdk call, while the button and its callback are
        // created only once.
        TwitterConfig config = new TwitterConfig.Builder(context)
                .twitterAuthConfig(new TwitterAuthConfig(
                        ResourceUtil.getString(context, "twitter_key"),
                        ResourceUtil.getString(context, "twitter_secret"))).build();
        Twitter.initialize(config);

        if (loginButton == null) {
            loginButton = new TwitterLoginButton(context);
            loginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Logger.info("-----TwitterPlatform-----" + result.data.getUserName());
                    // The token and API client come from the session manager's active session
                    // rather than from result.data.
                    TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    final TwitterAuthToken authToken = twitterSession.getAuthToken();
                    TwitterApiClient client = new TwitterApiClient(twitterSession);
                    // The third argument requests the email in the returned User.
                    client.getAccountService().verifyCredentials(false, false, true)
                            .enqueue(new Callback<User>() {
                                @Override
                                public void success(Result<User> userResult) {
                                    User userInfo = userResult.data;
                                    // A null email becomes an empty string, and "_normal" is
                                    // removed from the avatar URL, so ".../abc_normal.jpg" becomes
                                    // ".../abc.jpg".
                                    ThirdLoginInfo loginInfo = ThirdLoginInfo.create(userInfo.idStr, authToken.token,
                                            userInfo.screenName, userInfo.email == null ? "" : userInfo.email,
                                            userInfo.profileImageUrl.replace("_normal", ""), "");
                                    listener.onLoginSuccess(loginInfo);
                                }

                                @Override
                                public void failure(TwitterException e) {
                                    // A failed credential check is reported without logging,
                                    // unlike a failed login.
                                    listener.onLoginFail(e);
                                }
                            });
                }

                @Override
                public void failure(TwitterException e) {
                    Logger.error("-----TwitterPlatform-----", e);
                    listener.onLoginFail(e);
                }
            });
        }
    }

    @Override
    protected void startLogin() {
        // Requires that initSdk has already run, because the button is null until then.
        loginButton.performClick();
    }

    /**
     * Nothing is cleared, so the Twitter session stays in the session manager.
     */
    @Override
    public void logout() {}

}
