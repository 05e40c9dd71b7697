/*
 * Stand-in for Google Play Games (com.google.android.gms.games.PlayersClient): the player of an account signed in
 * with the games options; any other account needs to sign in again (SIGN_IN_REQUIRED).
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount mAccount;

    PlayersClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<Player> getCurrentPlayer() {
        // The player id is just "g" plus the account id, unlike real Games ids.
        return mAccount.isGamesSignIn() ? Tasks.forResult(new Player("g" + mAccount.getId())) : Tasks.forException(new ApiException(4));
    }
}
