/*
 * Shows one image page of the media viewer: a zoomable PhotoView filled by Glide, a progress bar,
 * and an error view with an optional retry button. When the page becomes visible, bind loads the
 * image. When the page leaves view, bind stops any GIF and restores the scale recorded when the
 * load finished. Taps and errors post ControlsVisibilityEvent on the bus, and scale changes go to
 * the root view when it is a DragView. recycle cancels the load and releases the bitmap and
 * listeners.
 */
package com.naver.plug.cafe.ui.mediaviewer.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.photoview.PhotoView;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.ui.dialog.MediaViewerDialog;

public class ImagePageView implements MediaPage {

    private static final String TAG = "b";

    private final View view;
    final PhotoView photoView;

    private final PlugProgressbar progressBar;
    private final View errorView;
    private final View retryView;
    /**
     * Scale recorded when the image finishes loading, so zoom can be reset when the page goes out
     * of view.
     */
    private float savedScale;
    ScaleListener listener;

    public ImagePageView(View v) {
        this.view = v;

        this.progressBar = view.findViewById(R.id.full_image_progress);
        this.errorView = v.findViewById(R.id.viewer_error_view);
        this.retryView = v.findViewById(R.id.retry);
        SdkConfig.getTheme().applyTo(retryView, true);

        this.photoView = v.findViewById(R.id.full_image);
        // A tap posts -1 rather than a fixed visibility constant.
        this.photoView.setOnViewTapListener((tappedView, x, y) ->
                CafeBusRegistrar.post(new MediaViewerDialog.ControlsVisibilityEvent(-1)));
        // Only a DragView root gets scale updates, and it must implement ScaleListener for the
        // cast to work; it is given the absolute scale from getScale, not the incremental
        // scaleFactor.
        if (view instanceof DragView) {
            this.listener = (DragView) view;
            this.photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
                // recycle sets listener to null, so a late scale callback must check it.
                if (listener != null) {
                    listener.onScaleChanged(photoView.getScale());
                }
            });
        }
    }

    private void loadImage(final Context context, ArticleMedia media) {
        // Media that already carries an error shows its message with the retry button hidden, and
        // no Glide request is made.
        if (media.hasError(true)) {
            showError(media.getErrorMessage(true), false);
            return;
        }

        // Hides an error left from an earlier attempt, for example before a retry reloads.
        errorView.setVisibility(View.GONE);
        // SOURCE caches the original data, and dontTransform leaves the bitmap unscaled so
        // PhotoView handles sizing and zoom.
        Glide.with(context)
                .load(media.getImageUri())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, Uri uri, Target<GlideDrawable> target, boolean b, boolean b2) {
                        progressBar.setVisibility(View.GONE);
                        savedScale = photoView.getScale();
                        // Returning false lets Glide go on to put the resource into the target
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Uri uri, Target<GlideDrawable> target, boolean b) {
                        // A failed load counts as a network error and offers retry.
                        showError(context.getString(R.string.network_error), true);
                        return false;
                    }
                })
                .into(photoView);
    }

    /**
     * Recycles the bitmap of a BitmapDrawable, detaches its callback and clears the view; other
     * drawables such as GIFs are only cleared. Any exception is logged and ignored.
     */
    private static void recycleImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        try {
            Drawable d = imageView.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                if (b != null) {
                    b.recycle();
                }
                d.setCallback(null);
            }
            imageView.setImageDrawable(null);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    /**
     * Each error also forces the dialog controls to be visible.
     */
    private void showError(String errorMessage, boolean showRetry) {
        errorView.setVisibility(View.VISIBLE);
        TextView errorText = errorView.findViewById(R.id.message);
        errorText.setText(errorMessage);
        retryView.setVisibility(showRetry ? View.VISIBLE : View.GONE);

        CafeBusRegistrar.post(new MediaViewerDialog.ControlsVisibilityEvent(View.VISIBLE));
    }

    private void stopGif() {
        if (photoView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) photoView.getDrawable()).stop();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(final Context context, MediaViewerDialog.From from, final ArticleMedia media, boolean isVisible) {
        if (isVisible) {
            loadImage(context, media);
            // Retry runs the visible bind again with the same arguments, which reloads the image
            // and sets this listener again.
            retryView.setOnClickListener(v -> bind(context, from, media, true));
        } else {
            stopGif();
            // Leaving view undoes any zoom the user applied, going back to the scale recorded on
            // load.
            if (savedScale != photoView.getScale()) {
                photoView.setScale(savedScale);
            }
        }
    }

    @Override
    public void recycle() {
        stopGif();
        // The pending Glide request for the view is cleared before its bitmap is recycled.
        Glide.clear(photoView);
        recycleImage(photoView);
        photoView.setOnScaleChangeListener(null);
        listener = null;
    }

    @Override
    public void onPause() {

    }

    /**
     * Receives the PhotoView's absolute scale each time it changes.
     */
    public interface ScaleListener {
        void onScaleChanged(float scale);
    }
}
