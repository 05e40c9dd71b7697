/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). The user is derived from the
 * account name the screen returns ("authAccount", else player@standin.test) and from the options the caller passed;
 * a test makes the next sign-in cancel (SIGN_IN_CANCELLED) or fail (SIGN_IN_FAILED) through StandInSignIn.next.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import stub.signin.StandInSignIn;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        StandInSignIn.Outcome outcome = StandInSignIn.take();
        if (data == null || outcome != StandInSignIn.Outcome.SUCCESS) {
            return Tasks.forException(new ApiException(outcome == StandInSignIn.Outcome.CANCEL
                    ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED : GoogleSignInStatusCodes.SIGN_IN_FAILED));
        }
        String email = data.hasExtra("authAccount") ? data.getStringExtra("authAccount") : "player@standin.test";
        // Real ids come from Google's servers; here the id is 10^17 plus the email's hash, so it
        // always has 18 digits.
        String id = String.valueOf(100000000000000000L + (email.hashCode() & 0x7fffffffL));
        String clientId = data.getStringExtra("serverClientId");
        return Tasks.forResult(new GoogleSignInAccount(id, clientId == null ? null : "idtoken." + clientId + "." + id,
                email.substring(0, email.indexOf('@')), data.getBooleanExtra("email", false) ? email : null,
                data.getBooleanExtra("games", false)));
    }
}
