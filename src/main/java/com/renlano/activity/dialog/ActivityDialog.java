/*
 * A full-screen DialogFragment that builds a Brower in onCreateView, registers the Bridge object
 * and loads the URL from its arguments. Page calls arrive on a WebView thread, move to the UI
 * thread, are parsed into a JsRequest and are routed by funcname. Each route gets an Answer bound
 * to that request's callback name. Answers reach the page through evaluateJavascript only while
 * the activity and the Brower exist. mConfig is held only in a field, so every use of it first
 * checks for null.
 */
package com.renlano.activity.dialog;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.renlano.activity.ActivityConfig;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.activity.image.BridgeHandler;
import com.renlano.activity.manager.PermissionManager;
import com.renlano.activity.models.JsRequest;
import com.renlano.activity.utils.Logger;
import com.renlano.activity.widget.Brower;
import com.renlano.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full-screen web dialog: a {@link Brower} showing one page, with the JS bridge
 * {@value #BRIDGE_NAME}. The page calls {@code ActivityBridge.callNative(json)} with a JSON object
 * holding "funcname" and "callback"; the answer, a JSON text, comes back as
 * {@code callback(answer)}. The image calls go to the {@link BridgeHandler}: "chooseImg" (pick an
 * image, get it back), "uploadImg" (upload the image at imagePath) and "chooseAndUploadImg" (pick
 * an image and upload it); every other call goes to the config's OnJsActionListener.
 */
public class ActivityDialog extends DialogFragment {

    public static final String BRIDGE_NAME = "ActivityBridge";
    /**
     * The URL goes through the arguments Bundle, which the platform keeps across recreation.
     * mConfig is only a field and is not kept.
     */
    private static final String KEY_URL = "url";

    /**
     * Made by a field initializer that hands over this dialog, so the handler exists before
     * onCreate.
     */
    private final BridgeHandler mBridgeHandler = BridgeHandler.create(this);
    private ActivityConfig mConfig;
    private Brower mBrower;

    public static ActivityDialog newInstance(String url, ActivityConfig config) {
        ActivityDialog dialog = new ActivityDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        dialog.setArguments(args);
        dialog.mConfig = config;
        return dialog;
    }

    public ActivityConfig getConfig() {
        return mConfig;
    }

    public boolean isDialogShowing() {
        // False before the platform dialog is made, or once it is gone.
        return getDialog() != null && getDialog().isShowing();
    }

    /** Closes the dialog, also when the activity's state is already saved. */
    public void hideDialog() {
        dismissAllowingStateLoss();
    }

    public void close() {
        // Hiding is left to the handler, which closes the dialog.
        mBridgeHandler.onHide();
    }

    public void release() {
        mBridgeHandler.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme without a title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBrower = new Brower(getActivity());
        mBrower.setOnBrowerListener(new Brower.BrowerListener() {
            @Override
            public void onClose2() {
                hideDialog();
            }

            @Override
            public void onOutBrowerUrl(String url) {
                // An empty URL is ignored.
                if (TextUtils.isEmpty(url)) return;
                try {
                    // When no app can open the URL, the error is logged instead of thrown.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.e("no browser for " + url);
                }
            }

            @Override
            public void onBackgroundChanged(String newBackground) {
                // A null dialog means there is no window to color yet. A text that
                // Color.parseColor cannot read, such as "#12", throws IllegalArgumentException,
                // which is logged and leaves the background as it was.
                if (TextUtils.isEmpty(newBackground) || getDialog() == null) return;
                try {
                    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(newBackground)));
                } catch (IllegalArgumentException e) {
                    Logger.e("bad background " + newBackground);
                }
            }
        });
        // Registered before loadUrl, so ActivityBridge exists when the page's scripts first run.
        mBrower.getWebView().addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        mBrower.loadUrl(getArguments().getString(KEY_URL));
        return mBrower;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view. Setting mBrower to null makes answers that
        // arrive later be skipped.
        mBrower.getWebView().destroy();
        mBrower = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from hideDialog or from the user.
        if (mConfig != null && mConfig.mOnWebCloseListener != null) {
            mConfig.mOnWebCloseListener.onWebClose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results come back to this fragment, so they are handed on to the handler.
        mBridgeHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The manager ignores any result whose request code is not its own.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void dispatch(String json) {
        JsRequest request;
        try {
            // JSON that does not parse is logged and dropped. No callback name is known then, so
            // the page gets no answer.
            request = JsRequest.fromJson(json);
        } catch (JSONException e) {
            Logger.e("bridge call is no JSON object: " + json);
            return;
        }
        // An Answer is made even when the callback name is empty, and its onResult then drops
        // every answer.
        Answer answer = new Answer(request.getCallback());
        String funcname = request.getFuncname();
        Logger.i("bridge call " + funcname);
        // funcname matching is exact and case-sensitive.
        if ("chooseImg".equals(funcname)) {
            mBridgeHandler.onChooseImage(getActivity(), request, answer);
        } else if ("uploadImg".equals(funcname) || "chooseAndUploadImg".equals(funcname)) {
            mBridgeHandler.onUploadImage(getActivity(), request, answer);
        } else if (mConfig != null && mConfig.mOnJsActionListener != null) {
            // The host gets the original JSON text, not the parsed request.
            mConfig.mOnJsActionListener.onJsAction(json, answer);
        } else {
            // The page's callback never runs for such a call.
            Logger.e("no JS action listener for " + funcname);
        }
    }

    private class Bridge {

        @JavascriptInterface
        public void callNative(final String json) {
            // JavascriptInterface methods run on a WebView thread, so the work is posted to the UI
            // thread. Calls made once the fragment is detached are dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatch(json);
                }
            });
        }
    }

    /** Hands an answer to the page's callback function, on the UI thread. */
    private class Answer implements JsCallback, ResultCallBack {

        private final String mCallback;

        Answer(String callback) {
            mCallback = callback;
        }

        @Override
        public void onCallback(String result) {
            // Image-handler answers take the same path as host answers.
            onResult(result);
        }

        @Override
        public void onResult(final String json) {
            // Answers are dropped when there is no callback name or the fragment is detached.
            if (TextUtils.isEmpty(mCallback) || getActivity() == null) {
                Logger.e("answer dropped: " + json);
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBrower != null) {
                        // JSONObject.quote turns the text into a JS string literal. With callback
                        // "cb" and json {"a":1}, the page runs cb("{\"a\":1}") and gets a string
                        // it must parse. The mBrower check skips answers that arrive after
                        // onDestroyView.
                        mBrower.getWebView().evaluateJavascript(mCallback + "(" + JSONObject.quote(json) + ")", null);
                    }
                }
            });
        }
    }
}
