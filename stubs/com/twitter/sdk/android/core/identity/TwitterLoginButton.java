/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity.TwitterLoginButton). A click opens the
 * authorize screen for result (request code 140); its result carries the user's "screen_name" (else "standin"),
 * from which the session is derived. A cancelled screen fails, as the SDK reports it; a test makes the next
 * authorization cancel or fail through StandInSignIn.next.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import stub.signin.StandInSignIn;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> mCallback;

    public TwitterLoginButton(Context context) {
        super(context);
        setOnClickListener(v -> ((Activity) getContext()).startActivityForResult(
                new Intent("com.twitter.sdk.android.core.identity.OAuthActivity")
                        .putExtra("consumer_key", Twitter.getConsumerKey()),
                TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        mCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            return;
        }
        if (StandInSignIn.take() != StandInSignIn.Outcome.SUCCESS || resultCode != Activity.RESULT_OK || data == null) {
            mCallback.failure(new TwitterException("Authorize failed."));
            return;
        }
        String name = data.hasExtra("screen_name") ? data.getStringExtra("screen_name") : "standin";
        long id = name.hashCode() & 0x7fffffffL;
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(id + "-" + data.getStringExtra("consumer_key"), "secret-" + id), id, name);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        mCallback.success(new Result<>(session));
    }
}
