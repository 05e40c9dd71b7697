/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/** Opens the stand-in share screen; a post's id is derived from the app and the link or image shared. */
public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        StandInFacebook.callbacks(callbackManager).register(StandInFacebook.SHARE, callback, data -> new Sharer.Result(
                StandInFacebook.userId(data) + "_" + Integer.toHexString(String.valueOf(data.getParcelableExtra("content")).hashCode())));
    }

    public void show(ShareContent content) {
        StandInFacebook.open(mActivity, StandInFacebook.SHARE, new Intent("com.facebook.standin.SHARE")
                .putExtra("content", content.getSharedUri()));
    }
}
