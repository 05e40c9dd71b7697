/*
 * Builds an ACTION_SEND intent for text or an image and opens it in a system chooser through
 * startActivityForResult. Failures reach the listener at once with the request code and a negative
 * error code. The codes are -2001 when the text chooser cannot start, -2002 for a missing image
 * file, and -2004 when the file gets no content URI or the image chooser cannot start.
 * onShareSuccess is never called here.
 */
package soltetec.anysdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import soltetec.anysdk.common.base.utils.LogUtils;

/**
 * 系统分享面板。文字用请求码 9101，图片用 9102；面板的结果由 Activity 的 onActivityResult 带回，
 * 面板打不开时由 OnShareListener.onShareFail 报告
 */
public class DpsSystemShareUtil {

    private static final String TAG = "DpsSystemShareUtil";
    public static final int REQUEST_SHARE_TEXT = 9101;
    public static final int REQUEST_SHARE_IMAGE = 9102;

    public interface OnShareListener {
        void onShareSuccess(int requestCode);

        void onShareFail(int requestCode, int errorCode, String msg);
    }

    public void shareText(Activity activity, String title, String content, OnShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startShare(activity, intent, title, REQUEST_SHARE_TEXT, -2001, listener);
    }

    public void shareImage(Activity activity, String title, String imagePath, OnShareListener listener) {
        File image = new File(imagePath);
        // isFile is false both for a missing path and for a directory, so either case gets -2002.
        if (!image.isFile()) {
            listener.onShareFail(REQUEST_SHARE_IMAGE, -2002, "图片路径不存在");
            return;
        }
        Uri uri;
        try {
            // The authority is the package name plus a fixed suffix, e.g.
            // "com.example.game.globalSDK.fileProvider". It must match a FileProvider declared in
            // the manifest, and getUriForFile throws IllegalArgumentException when the file lies
            // outside that provider's paths.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".globalSDK.fileProvider", image);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, e.toString());
            listener.onShareFail(REQUEST_SHARE_IMAGE, -2004, e.getMessage());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI; without this grant the receiver could not open
        // the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startShare(activity, intent, title, REQUEST_SHARE_IMAGE, -2004, listener);
    }

    private void startShare(Activity activity, Intent intent, String title, int requestCode, int errorCode,
                            OnShareListener listener) {
        try {
            // Any exception from starting the chooser, such as no activity to handle it, is turned
            // into onShareFail with the given code.
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            listener.onShareFail(requestCode, errorCode, e.toString());
        }
    }
}
