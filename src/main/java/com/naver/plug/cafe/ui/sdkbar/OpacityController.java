/*
 * Drives the transparency mode of the plug screen: a seek bar sets the window alpha of the
 * transparent layout. While the bar is below its maximum, the plug view is enabled and clickable.
 * Each progress change reapplies the opacity and reports the transparent state to the listener.
 * After bindOpacityBar, the plug view passes its touch and generic motion input to the host
 * activity. Touch events are shifted by the plug view's screen position, which a layout listener
 * keeps in screenLocation.
 */
package com.naver.plug.cafe.ui.sdkbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.configure.ViewSizer;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.PrefUtils;

public class OpacityController {
    
    private static final Logger log = Logger.getLogger(OpacityController.class.getSimpleName());
    /**
     * Written by the layout-change listener and read by injectTouchEvent; stays (0, 0) until the
     * plug view first lays out after binding.
     */
    final Point screenLocation = new Point();
    private final View rootView;
    private final View plugView;
    private final SeekBar opacitySeekBar;
    private final TransparentGlinkLayout transparentGlink;
    private final OpacityListener toolbar;
    private final ViewGroup touchLayout;
    
    /**
     * The views are looked up in rootView by id, so the layout must contain all four. The listener
     * is told of every transparency change.
     */
    public OpacityController(View rootView, OpacityListener toolbarViews) {
        this.rootView = rootView;
        plugView = rootView.findViewById(R.id.plug_view);
        opacitySeekBar = rootView.findViewById(R.id.transparent_seekbar);
        touchLayout = rootView.findViewById(R.id.glink_touch_layout);
        transparentGlink = rootView.findViewById(R.id.transparent_glink);
        toolbar = toolbarViews;
    }
    
    /**
     * Reports window focus to the activity first, then hands it the event through its normal
     * generic-motion dispatch.
     */
    void dispatchGenericMotion(Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(event);
    }
    
    /**
     * True while the bar is short of its maximum, that is, while the screen is at least partly
     * see-through.
     */
    private boolean isNotOpaque() {
        return opacitySeekBar.getProgress() < opacitySeekBar.getMax();
    }
    
    private boolean canUseTransparency(Context context) {
        return PrefUtils.isTransparencySupported(context) && SdkConfig.isTransparentModeOn()
                && !SdkConfig.isTransparencyBlocked(context);
    }
    
    /**
     * Maps progress onto 0 to 255 with integer division: with a max of 100, progress 50 gives
     * 50*255/100 = 127, and the full bar gives 255.
     */
    private int getOpacity() {
        return opacitySeekBar.getProgress() * 255 / opacitySeekBar.getMax();
    }
    
    /**
     * Scales the opacity button bitmap to 31 by 37 ViewSizer units. If anything fails, such as the
     * drawable not being a BitmapDrawable, the error is logged and null is returned, so the caller
     * keeps the bar's default thumb.
     */
    private Drawable createThumbDrawable(Context context, ViewSizer viewSizer) {
        Drawable d;
        try {
            Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.cf_btn_opacity_normal))
                    .getBitmap();
            d = new BitmapDrawable(
                    context.getResources(),
                    Bitmap.createScaledBitmap(b, viewSizer.toPixels(31), viewSizer.toPixels(37), true));
        } catch (Exception e) {
            log.error(e);
            d = null;
        }
        return d;
    }
    
    /**
     * On API 19 and later, a copy is injected into the window with PASSED_ON ORed into its source
     * bits. On API 17 and 18, the original event is dispatched to the activity unshifted. Below 17
     * the event is dropped, though the touch listener still reports it consumed.
     */
    private void injectTouchEvent(Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        if (Build.VERSION.SDK_INT >= 19) {
            // Shift a copy of the event by the view's screen position before injecting it
            MotionEvent copied = MotionEvent.obtain(event);
            copied.setSource(copied.getSource() | TransparentGlinkLayout.PASSED_ON);
            // A zero position means no layout has reported one yet, so the copy is left unshifted.
            if (screenLocation.x > 0 || screenLocation.y > 0) {
                copied.offsetLocation(screenLocation.x, screenLocation.y);
            }
            activity.getWindow().injectInputEvent(copied);
        } else if (Build.VERSION.SDK_INT >= 17) {
            activity.dispatchTouchEvent(event);
        }
    }
    
    /**
     * Casts context to an Activity outside simple mode. The alpha, the plug view's enabled and
     * clickable states and the listener's flag all come from the same progress, so they change
     * together.
     */
    private void applyOpacity(Context context) {
        if (!SdkConfig.isSimpleMode()) {
            ((Activity) context).onWindowFocusChanged(true);
        }
        transparentGlink.setWindowAlpha(getOpacity());
        plugView.setEnabled(isNotOpaque());
        plugView.setClickable(isNotOpaque());
        toolbar.onTransparencyChanged(isNotOpaque());
    }
    
    @SuppressLint("ClickableViewAccessibility")
    public void bindOpacityBar(final Context context, ViewSizer viewSizer) {
        
        // Runs before the transparency check, so even when the bar is hidden, the window alpha and
        // plug view state match the bar's current progress.
        applyOpacity(context);
        
        if (!canUseTransparency(context)) {
            // INVISIBLE keeps the bar's layout space. Nothing else is wired, so the plug view gets
            // no pass-through listeners.
            opacitySeekBar.setVisibility(View.INVISIBLE);
            return;
        }
        
        // seekbar를 포함하고 있는 기본 레이아웃 터치 이벤트 사전 제거
        touchLayout.setEnabled(false);
        touchLayout.setClickable(false);
        touchLayout.setLongClickable(false);
        
        opacitySeekBar.setVisibility(View.VISIBLE);
        SdkConfig.getStyle().apply(opacitySeekBar);
        // Full width and 37 units high, the same height as the scaled thumb.
        viewSizer.setSize(opacitySeekBar, ViewGroup.LayoutParams.MATCH_PARENT, 37);
        Drawable thumb = createThumbDrawable(context, viewSizer);
        if (thumb != null) {
            opacitySeekBar.setThumb(thumb);
            opacitySeekBar.setThumbOffset(viewSizer.toPixels(8));
        }
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Enforces a floor of 10: a drag to 3 is reset to 10, which raises another change
                // with 10. With a max of 100, the window alpha then bottoms out at 10*255/100 =
                // 25.
                seekBar.setProgress(Math.max(progress, 10));
                applyOpacity(context);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        
        // Clicks on the plug view are consumed without any action
        plugView.setOnClickListener(view -> {
        });
        
        // Remember the plug view's position on screen for injected touch events
        plugView.addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Screen coordinates of the view's top-left corner, added to view-relative
                    // touch positions before injection.
                    screenLocation.x = location[0];
                    screenLocation.y = location[1];
                });
        Activity activity = (Activity) context;
        // Generic motion and touch events are forwarded to the activity
        plugView.setOnGenericMotionListener(GenericMotionForwarder.create(this, activity));
        // Every touch is consumed here after being forwarded, so it never reaches the plug view's
        // own click handling.
        plugView.setOnTouchListener((view, event) -> {
            injectTouchEvent(activity, event);
            return true;
        });
    }
    
    /**
     * Receives isNotOpaque(): true while the bar is below its maximum.
     */
    public interface OpacityListener {
        void onTransparencyChanged(boolean isTransparent);
    }
}
