/*
 * Loads remote images into ImageViews through Glide in three ways: a plain load with a thumbnail
 * placeholder, a circular bitmap crop, and a load passed through ProfileImageTransformation. Each
 * method is static and stands alone, and each binds its Glide request to the view's own context.
 * isGif is a separate URL text check.
 */
package com.naver.plug.cafe.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.ui.transformation.ProfileImageTransformation;

public class ImageLoader {

    public static void loadImage(ImageView imageView, String src) {
        // Null becomes an empty string, so Glide always gets a non-null String model.
        if (src == null) {
            src = "";
        }

        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk rather than a resized
        // result. dontTransform and dontAnimate show the image as fetched, with no scaling
        // transform and no cross-fade.
        Glide.with(imageView.getContext())
             .load(src)
             .dontAnimate()
             .diskCacheStrategy(DiskCacheStrategy.SOURCE)
             .dontTransform()
             .placeholder(R.drawable.pl_img_thumb_none)
             .into(imageView);
    }

    /**
     * This is a substring check, not an extension check. A URL matches when ".gif" or ".GIF"
     * appears anywhere in it, so "a.gif?x=1" matches and mixed case such as ".Gif" does not; null
     * gives false.
     */
    public static boolean isGif(String url) {
        if (url == null) {
            return false;
        }

        return url.contains(".gif") ||
                url.contains(".gif".toUpperCase());
    }

    /**
     * The image is decoded as a bitmap and center-cropped. The custom target then wraps it in a
     * circular RoundedBitmapDrawable instead of setting the bitmap directly.
     */
    public static void loadCircleImage(final ImageView view, String url) {
        Glide.with(view.getContext())
             .load(url)
             .asBitmap()
             .placeholder(R.drawable.cf_img_pfdefault)
             .centerCrop()
             .into(new BitmapImageViewTarget(view) {
                 @Override
                 protected void setResource(Bitmap resource) {
                     Context context = view.getContext();
                     // When the view has no context, no drawable is built and the view keeps what
                     // it already showed.
                     if (context == null) {
                         return;
                     }
                     RoundedBitmapDrawable circularBitmapDrawable =
                         RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                     circularBitmapDrawable.setCircular(true);
                     setDrawable(circularBitmapDrawable);
                 }
             });
    }

    /**
     * This uses the same placeholder as the circular load, but the shape comes from
     * ProfileImageTransformation, which Glide applies before display.
     */
    public static void loadTransformedImage(ImageView view, String url) {
        Glide.with(view.getContext())
             .load(url)
             .placeholder(R.drawable.cf_img_pfdefault)
             .transform(new ProfileImageTransformation(view.getContext()))
             .into(view);
    }
}
