/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    Uri mImageUrl;

    public static class Builder {
        private final SharePhoto mPhoto = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            mPhoto.mImageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return mPhoto;
        }
    }
}
