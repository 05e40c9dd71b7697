/*
 * Shares a text link or an image by sending an ACTION_SEND intent, optionally restricted to one
 * app package that a subclass supplies. Each path builds the intent from the ShareObj stored by
 * share and asks PackageManager whether any activity can take it. If one can, it starts a chooser
 * for result under request code 1001, and onActivityResult turns that code into the listener's
 * success callback. If none can, the listener gets an AppUninstallException.
 */
package com.renlano.global.share.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.renlano.global.base.util.Logger;
import com.renlano.global.base.exception.AppUninstallException;
import com.renlano.global.share.twitter.TwitterSharePlatform;

import java.io.File;
import java.util.List;

/**
 * 基于Intent的分享
 */

public abstract class IntentSharePlatform extends SharePlatform {
    protected abstract String platformName();

    @Override
    protected void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = shareObj.getImgUri();
        // A missing image Uri ends the share with a warning log and no listener callback.
        if (uri == null) {
            Logger.w2(platformName() + " imgUri = " + null);
            return;
        } else {
            if ("file".equals(uri.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //FileProvider
                Logger.d2(platformName() + " Uri is file scheme, convert by FileProvider auto : " + uri.getPath());
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".globalSDK.fileProvider", new File(uri.getPath()));
            }
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        //指定package
        if (!TextUtils.isEmpty(platformPackage())) {
            // Setting the package limits the matching activities to that one app.
            intent.setPackage(platformPackage());
        }

        //对Intent的有效性进行检测
        PackageManager packageManager = context.getPackageManager();
        // An empty list means the package is absent or has no activity for this type, and that is
        // reported as not installed.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            //Twitter分享,直接指定第一个匹配的Activity
            if (this instanceof TwitterSharePlatform) {
                // For Twitter the inner intent is made explicit, naming the first matching
                // activity.
                ResolveInfo info = resInfo.get(0);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }

            // The read grant lets the receiving app open a content Uri. The cast below requires
            // context to be an Activity, and 1001 must match onActivityResult.
            Intent chooserIntent = Intent.createChooser(intent, "Share");
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(chooserIntent, 1001);
        } else {
            listener.onFailure(new AppUninstallException("not install"));
        }


    }

    protected abstract String platformPackage();

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent resultIntent) {
        // Only the request code is checked, so onSuccess fires whatever resultCode the chooser
        // returns.
        if (reqCode == 1001) {
            listener.onSuccess();
        }
    }

    @Override
    protected void shareText() {
        //文字分享
        if (TextUtils.isEmpty(shareObj.getWebLink())) {
            // An empty link ends the share here with only a log line and no listener callback.
            Logger.w2(platformName() + "webLink is empty!!");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareObj.getWebLink());
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(platformPackage())) {
            intent.setPackage(platformPackage());
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            //Twitter分享,直接指定第一个匹配的Activity
            if (this instanceof TwitterSharePlatform) {
                ResolveInfo info = resInfo.get(0);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }

            Intent chooserIntent = Intent.createChooser(intent, "Share");
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) context).startActivityForResult(chooserIntent, 1001);
        } else {
            listener.onFailure(new AppUninstallException("not install"));
        }
    }

    @Override
    public void release() {

    }

}
