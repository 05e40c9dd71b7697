/*
 * Stand-in for Twitter Kit's account API (com.twitter.sdk.android.core.services.AccountService): verifyCredentials
 * answers the session's user; the email only when asked for. Call stands in for the retrofit2.Call it returns.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession mSession;

    public AccountService(TwitterSession session) {
        mSession = session;
    }

    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        String id = String.valueOf(mSession.getUserId());
        User user = new User(id, mSession.getUserName(),
                Boolean.TRUE.equals(includeEmail) ? mSession.getUserName() + "@standin.test" : null,
                "http://127.0.0.1/profile_images/" + id + "/avatar_normal.png");
        // Here enqueue calls success at once on the caller's thread, unlike a retrofit2 Call,
        // which runs the request and calls back later.
        return callback -> callback.success(new Result<>(user));
    }
}
