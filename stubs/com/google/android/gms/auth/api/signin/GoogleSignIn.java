/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). The user is derived from the
 * account name the screen returns ("authAccount", else player@standin.test) and from the options the caller passed;
 * a test sets sNextStatus (for example SIGN_IN_CANCELLED) to make the next sign-in end with that status.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static int sNextStatus;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_FAILED : sNextStatus;
        sNextStatus = 0;
        if (status != 0) {
            return Tasks.forException(new ApiException(status));
        }
        String email = data.hasExtra("authAccount") ? data.getStringExtra("authAccount") : "player@standin.test";
        String id = String.valueOf(100000000000000000L + (email.hashCode() & 0x7fffffffL));
        String clientId = data.getStringExtra("serverClientId");
        return Tasks.forResult(new GoogleSignInAccount(id, clientId == null ? null : "idtoken." + clientId + "." + id,
                email.substring(0, email.indexOf('@')), data.getBooleanExtra("email", false) ? email : null,
                data.getBooleanExtra("games", false)));
    }
}
