/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new StandInFacebook.Callbacks();
        }
    }
}
