/*
 * Mutable holder for one share request, filled through setters or the nested Builder and read by
 * SharePlatform and its subclasses.
 */
package com.renlano.global.share.factory;

import android.net.Uri;

/**
 * 分享实体类
 */

public final class ShareObj {
    private int sharePlatform;
    /**
     * Read by SharePlatform.share to pick text or image sharing.
     */
    private int shareType;
    /**
     * Passed unchanged as the WeChat request scene.
     */
    private int shareScene;
    /**
     * Source image; the intent path converts a file Uri on Android N and above.
     */
    private Uri imgUri;


    public Uri getImgUri() {
        return imgUri;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public int getShareScene() {
        return shareScene;
    }

    public int getShareType() {
        return shareType;
    }


    /**
     * The text that both shareText paths send; the intent path stops when it is empty.
     */
    private String webLink;

    public String getWebLink() {
        return webLink;
    }


    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public void setShareScene(int shareScene) {
        this.shareScene = shareScene;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }


    public static class Builder {
        /**
         * build returns this same instance every time, so setters called after build still change
         * the object already handed out.
         */
        final ShareObj mShareObj = new ShareObj();


        public ShareObj build() {
            return mShareObj;
        }

        public Builder setImgUri(Uri imgUri) {
            mShareObj.setImgUri(imgUri);
            return this;
        }
        public Builder setSharePlatform(int sharePlatform) {
            mShareObj.setSharePlatform(sharePlatform);
            return this;
        }

        public Builder setShareScene(int shareScene){
            mShareObj.setShareScene(shareScene);
            return this;
        }

        public Builder setShareType(int shareType) {
            mShareObj.setShareType(shareType);
            return this;
        }

        public Builder setWebLink(String webLink) {
            mShareObj.setWebLink(webLink);
            return this;
        }

    }

}
