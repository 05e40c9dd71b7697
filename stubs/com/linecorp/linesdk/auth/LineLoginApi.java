/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls. The login intent opens a sign-in screen whose answer is that intent
 * itself; the user is derived from the channel id, and a test sets cancel or failure through StandInSignIn.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import stub.signin.StandInSignIn;

public final class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // The SDK's intent only opens its login screen, and the outcome comes from what the user
        // does there. Here the outcome and user are settled when this intent is built, so building
        // one without starting it still uses up the queued outcome.
        return new Intent("com.linecorp.linesdk.AUTH")
                .putExtra("outcome", StandInSignIn.take().name())
                .putExtra("user", "U" + Integer.toHexString(StandInSignIn.userId("line" + channelId)))
                .putExtra("email", params.mScopes.contains(Scope.OC_EMAIL));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null,
                    new LineApiError("Callback intent is null"));
        }
        String outcome = intent.getStringExtra("outcome");
        if ("CANCEL".equals(outcome)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null, new LineApiError("cancelled"));
        } else if ("FAIL".equals(outcome)) {
            return new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null, null, new LineApiError("access_denied"));
        }
        String user = intent.getStringExtra("user");
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(user, "LINE " + user, Uri.parse("https://line.invalid/" + user + ".png")),
                new LineCredential(new LineAccessToken("line." + user)),
                intent.getBooleanExtra("email", false) ? new LineIdToken(user + "@line.invalid") : null, null);
    }
}
