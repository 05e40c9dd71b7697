/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> mPhotos = new ArrayList<>();

    @Override
    public Uri getSharedUri() {
        return mPhotos.isEmpty() ? null : mPhotos.get(0).mImageUrl;
    }

    public static class Builder {
        private final SharePhotoContent mContent = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            mContent.mPhotos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return mContent;
        }
    }
}
