/*
 * Displays one image page of the media viewer in a zoomable PhotoView. bind loads the resized
 * image only for the top page and wires the retry button to repeat that bind; a page that is no
 * longer on top only stops a running GIF. When the page view is a DragView, scale changes from the
 * PhotoView are forwarded to it. release stops any animation, clears the Glide load, recycles the
 * bitmap and drops the scale link.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;
import com.naver.plug.cafe.util.CafeBusHelper;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.UrlUtils;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;

public class PhotoViewHolder implements MediaViewHolder {
    private static final String TAG = "b";

    private final View itemView;
    private final View errorView;
    private final View retryButton;

    final PhotoView photoView;
    /**
     * Holds itemView cast to ScaleListener when itemView is a DragView, and null otherwise;
     * release sets it back to null.
     */
    ScaleListener dragView;

    public PhotoViewHolder(View itemView) {
        this.itemView = itemView;
        errorView = itemView.findViewById(R.id.viewer_error_view);
        retryButton = itemView.findViewById(R.id.retry);
        SdkConfig.getTheme().applyTo(retryButton, true);
        photoView = itemView.findViewById(R.id.full_image);
        // A tap toggles the viewer controls
        photoView.setOnViewTapListener((view, x, y) ->
                CafeBusHelper.CafeBusRegistrar.post(new MootMediaViewerDialog.VisibilityEvent(-1)));
        if (itemView instanceof DragView) {
            dragView = (DragView) itemView;
            // The lambda rereads dragView on every call, so scale events that arrive after release
            // has cleared the field are dropped. It passes the current absolute scale from
            // getScale, not the event's scaleFactor.
            photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
                ScaleListener listener = dragView;
                if (listener != null) {
                    listener.onScale(photoView.getScale());
                }
            });
        }
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void bind(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data item, boolean topItem) {
        // A bind for a page that is not on top never starts an image load.
        if (topItem) {
            // An item without postImage or its content loads nothing, but it still gets a working
            // retry button.
            if (item.postImage != null && item.postImage.content != null) {
                loadImage(context, item);
            }

            // Retry rebinds the page as the top item, which hides the error view and starts a new
            // Glide load.
            retryButton.setOnClickListener(view -> bind(context, from, item, true));
        } else {
            stopGif();
        }
    }

    private void loadImage(Context context, MootResponses.MootMediaResponse.Data item) {
        errorView.setVisibility(View.GONE);
        // The URL is rewritten to the MootAccount.VIEWER_IMAGE size before loading.
        String url = UrlUtils.getResizedUrl(item.postImage.content.imageUrl, MootAccount.VIEWER_IMAGE);
        // SOURCE caching keeps the downloaded original data on disk. dontTransform leaves the
        // image unscaled by Glide, so PhotoView handles fitting and zoom.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .into(photoView);
    }

    /**
     * Frees the bitmap behind a BitmapDrawable immediately and empties the view. Any exception is
     * logged at debug level and swallowed, so release carries on after it.
     */
    private static void recycleImage(ImageView photoView) {
        if (photoView == null) return;
        try {
            Drawable drawable = photoView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // Clearing the callback stops the drawable from holding a reference back to the
                // view.
                drawable.setCallback(null);
            }

            photoView.setImageDrawable(null);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    /**
     * Only a GifDrawable is stopped; still images are left as they are.
     */
    private void stopGif() {
        if (photoView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) photoView.getDrawable()).stop();
        }
    }

    @Override
    public void release() {
        // Clearing the Glide request before recycling keeps that request from delivering a
        // drawable into the view after it has been emptied.
        stopGif();
        Glide.clear(photoView);
        recycleImage(photoView);
        photoView.setOnScaleChangeListener(null);
        dragView = null;
    }

    @Override
    public void onPause() {

    }

    public interface ScaleListener {
        void onScale(float scale);
    }
}
