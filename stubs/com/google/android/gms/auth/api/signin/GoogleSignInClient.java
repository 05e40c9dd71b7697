/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient): the sign-in screen's
 * intent carries the options, and the result comes back through GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("games", mOptions.mGames)
                .putExtra("email", mOptions.mEmail)
                .putExtra("serverClientId", mOptions.mServerClientId);
    }

    public Task<Void> signOut() {
        // Unlike the real client, signing out changes no state here; the task is already
        // successful.
        return Tasks.forResult(null);
    }
}
