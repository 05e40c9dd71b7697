/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInOptions): what the caller asks of
 * the sign-in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true);

    final boolean mGames;
    boolean mEmail;
    String mServerClientId;

    private GoogleSignInOptions(boolean games) {
        mGames = games;
    }

    public static final class Builder {
        private final GoogleSignInOptions mOptions;

        public Builder(GoogleSignInOptions options) {
            mOptions = new GoogleSignInOptions(options.mGames);
            mOptions.mEmail = options.mEmail;
            mOptions.mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() {
            mOptions.mEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mOptions.mServerClientId = serverClientId;
            return this;
        }

        /**
         * requestProfile and requestId change nothing in this stub, while the real builder records
         * them in the options it builds.
         */
        public Builder requestProfile() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public GoogleSignInOptions build() {
            return mOptions;
        }
    }
}
