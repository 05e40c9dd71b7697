/*
 * Stand-in for Google Play Games (com.google.android.gms.games.Player): the stand-in player.
 */
package com.google.android.gms.games;

public class Player {
    private final String mPlayerId;

    Player(String playerId) {
        mPlayerId = playerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}
