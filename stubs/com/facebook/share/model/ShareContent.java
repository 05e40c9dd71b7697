/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.share.model;

import android.net.Uri;

/** What ShareDialog shows: the link or the photo's image. */
public abstract class ShareContent {
    public abstract Uri getSharedUri();
}
