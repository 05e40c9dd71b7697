/*
 * The contract that ActivityDialog drives. The dialog forwards the image bridge calls, activity
 * results, close and release to one handler. create always returns an ImagePickUploadHandler bound
 * to the dialog. Each image call answers the page through the JsCallback it is given, and the
 * dialog's Answer routes that back to the page.
 */
package com.renlano.activity.image;

import android.content.Context;
import android.content.Intent;

import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.models.JsRequest;
import com.renlano.jsbridge.JsCallback;

/**
 * The web dialog's handler of the bridge's image calls and of the dialog's lifecycle.
 */
public abstract class BridgeHandler {

    /**
     * Called from ActivityDialog's field initializer, so the handler gets a dialog that is not yet
     * created.
     */
    public static BridgeHandler create(ActivityDialog dialog) {
        return new ImagePickUploadHandler(dialog);
    }

    /** The result of the image picker (request 10000 for chooseImg, 10001 for uploadImg). */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Dismisses the dialog and lets it go. */
    public abstract void release();

    /** Closes the dialog. */
    public abstract void onHide();

    /** JS "chooseImg": the picked image, compressed, as Base64 in the answer. */
    public abstract void onChooseImage(Context context, JsRequest request, JsCallback callback);

    /**
     * JS "uploadImg" (the image at imagePath) and "chooseAndUploadImg" (an image picked first): the
     * image uploaded to request.getUrl(), the server's body as the answer.
     */
    public abstract void onUploadImage(Context context, JsRequest request, JsCallback callback);
}
