/*
 * Signs in with the games sign-in options of the Google Sign-In library, then fetches the current
 * Play Games player before reporting to the LoginListener. startLogin opens the sign-in screen
 * with request code 10002. onActivityResult resolves the account and asks the PlayersClient for
 * the player asynchronously; only when that second task completes does the listener hear success
 * or failure. Setup follows the inherited order isConfigured, initSdk, startLogin, and context
 * must be an Activity.
 */
package com.renlano.global.login.google;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;

public class GooglePlayLoginPlatform extends BaseLoginPlatform {

    private GoogleSignInClient signInClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 10002, the code startLogin uses, is handled; the Google platform uses 10001, so
        // both can share the same forwarded results.
        if (requestCode == 10002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException for a failed or cancelled sign-in, which the outer
                // catch handles.
                final GoogleSignInAccount account = task.getResult(ApiException.class);
                if(account != null) {
                    // The player lookup needs the signed-in account, so it can start only after
                    // the first task has succeeded.
                    PlayersClient client = Games.getPlayersClient(context, account);
                    Task<Player> currentTask = client.getCurrentPlayer();
                    // This callback runs later, so onActivityResult returns before the listener
                    // hears anything.
                    currentTask.addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(@NonNull Task<Player> task) {
                            try {
                                // A failure at this stage, cancelled or not, is reported through
                                // onLoginFail; only the first stage reports onLoginCancel.
                                Player player = task.getResult(ApiException.class);
                                if(player != null) {
                                    String gpPlayerId = player.getPlayerId();
                                    String gpToken = account.getIdToken();
                                    String gpName = account.getDisplayName();
                                    String gpEmail = account.getEmail();
                                    String gpAvatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                                    String googleId = account.getId();
                                    Logger.i("---GPLoginPlatform---Google Play User Info: " +
                                            "\ngpPlayerId: " + gpPlayerId +
                                            "\ngpName: " + gpName +
                                            "\ngpEmail: " + gpEmail +
                                            "\ngpAvatar: " + gpAvatar +
                                            "\ngoogleId: " + googleId   );
                                    // The player id takes the first slot and the Google account id
                                    // goes last, where the plain Google platform passes an empty
                                    // string; token, name, email and avatar still come from the
                                    // account.
                                    ThirdLoginInfo loginInfo = ThirdLoginInfo.create(gpPlayerId, gpToken, gpName, gpEmail, gpAvatar, googleId);
                                    listener.onLoginSuccess(loginInfo);
                                } else {
                                    Logger.w2("---GPLoginPlatform---player = null");
                                    listener.onLoginFail(new RuntimeException("Player is null"));
                                }

                            } catch (ApiException e) {
                                Logger.e("---GPLoginPlatform---", e);
                                listener.onLoginFail(e);
                            }
                        }
                    });
                } else {
                    Logger.w2("---GPLoginPlatform---account = null");
                    listener.onLoginFail(new RuntimeException("GoogleSignInAccount is null"));
                }
            } catch (ApiException e) {
                Logger.w2("---GPLoginPlatform---GP login fail/cancel, status code : " + e.getStatusCode() + " message : " + e.getMessage());
                Logger.e("---GPLoginPlatform---", e);
                // Same split as in the Google platform: SIGN_IN_CANCELLED means the user backed
                // out and becomes a cancel.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    listener.onLoginCancel();
                } else {
                    listener.onLoginFail(e);
                }
            } catch (Exception e) {
                // Any other exception raised while reading the account or starting the player
                // lookup is reported as a failure.
                Logger.w2("---GPLoginPlatform---GP login fail/cancel, status code :  message : " + e.getMessage());
                Logger.e("---GPLoginPlatform---", e);
                listener.onLoginFail(e);
            }
        }
    }

    @Override
    protected boolean isConfigured() {
        try {
            // Only checks that the lookup does not throw; an empty value is rejected later in
            // initSdk.
            ResourceUtil.getString(context, "google_web_client_id");
        } catch (Exception e) {
            Logger.w2("---GPLoginPlatform---google_web_client_id is not config");
            return false;
        }
        return true;
    }

    @Override
    protected void initSdk() {
        // The client is built once per instance and reused by later logins.
        if(signInClient == null) {
            String googleWebClientId = ResourceUtil.getString(context, "google_web_client_id");
            Logger.i("---GPLoginPlatform---google_web_client_id: " + googleWebClientId);
            if (googleWebClientId.length() == 0) {
                throw new IllegalArgumentException("google login parameter is null or empty.");
            }
            // DEFAULT_GAMES_SIGN_IN is the base here instead of DEFAULT_SIGN_IN, because the
            // player lookup works from a games sign-in; profile, id, ID token and email are
            // requested on top.
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestProfile()
                            .requestId()
                            .requestIdToken(googleWebClientId)
                            .requestEmail()
                            .build();
            signInClient = GoogleSignIn.getClient(context, signInOptions);
        }
    }

    @Override
    protected void startLogin() {
        Intent intent = signInClient.getSignInIntent();
        ((Activity)context).startActivityForResult(intent, 10002);
    }

    @Override
    public void logout() {
        // Completion is only logged, whether or not the sign-out succeeded.
        signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
               Logger.i("---GPLoginPlatform---Google Logout Success.");
            }
        });
    }
}
