/*
 * Wraps a platform VideoView in a black frame with a hidden overlay of three buttons. The
 * overlay's visibility is flipped on each finished tap, but only while toggling is enabled. The
 * prepared callback is routed through a wrapper so the caller's listener runs first and autoplay
 * runs after it. Full screen is only a flag here: a change fires the listener, which does the
 * actual move. Play, pause and stop keep the centre button's icon in step with the player.
 */
package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

/**
 * A {@link VideoView} with its own controls over it: play/pause in the middle, close at the top
 * right and full screen at the bottom right. A tap on the video shows or hides the controls once
 * toggling is enabled (the pages enable it when the player is prepared).
 */
public class PlugVideoView extends FrameLayout {

    private final VideoView videoView;
    private final FrameLayout controls;
    private final ImageButton playButton;
    private final ImageButton closeButton;
    private final ImageButton fullButton;

    /**
     * Read only when the player reports prepared; setting it after that has no effect on the
     * current video.
     */
    private boolean shouldAutoplay;
    private boolean controlsToggleEnabled;
    /**
     * Tracks the last requested state; nothing in this view resizes itself from it.
     */
    private boolean fullscreen;

    private MediaPlayer.OnPreparedListener preparedListener;
    private OnFullScreenListener fullScreenListener;

    public PlugVideoView(Context context) {
        this(context, null);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The wrapper stays installed for the view's lifetime. setOnPreparedListener only swaps
        // the stored listener, so autoplay keeps working whatever the caller sets.
        videoView.setOnPreparedListener(mp -> {
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (shouldAutoplay) {
                start();
            }
        });

        controls = new FrameLayout(context);
        // Hidden at first and shown again only by a tap while toggling is enabled.
        controls.setVisibility(GONE);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Buttons are added in this order to the overlay, each placed by its own gravity inside
        // the full-size frame.
        playButton = addButton(android.R.drawable.ic_media_play, Gravity.CENTER);
        closeButton = addButton(android.R.drawable.ic_menu_close_clear_cancel, Gravity.TOP | Gravity.END);
        fullButton = addButton(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END);

        playButton.setOnClickListener(v -> {
            // The icon follows the action: start shows the pause icon, pauseVideo the play icon.
            if (isVideoPlaying()) {
                pauseVideo();
            } else {
                start();
            }
        });
        fullButton.setOnClickListener(v -> setFullscreen(!fullscreen));
    }

    private ImageButton addButton(int icon, int gravity) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        controls.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on ACTION_UP only, so one tap flips visibility once. Two taps while enabled show
        // the controls and then hide them.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && controlsToggleEnabled) {
            controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        // Returning true while enabled claims the whole gesture, including ACTION_DOWN, which is
        // what lets ACTION_UP reach this view. When disabled, FrameLayout's default handling
        // decides.
        return controlsToggleEnabled || super.onTouchEvent(event);
    }

    private void start() {
        videoView.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setControlsToggleEnabled(boolean enabled) {
        controlsToggleEnabled = enabled;
        // Disabling also hides controls that are already showing, so they never stay on screen
        // without a way to hide them.
        if (!enabled) {
            controls.setVisibility(GONE);
        }
    }

    public void setFullButtonVisibility(int visibility) {
        fullButton.setVisibility(visibility);
    }

    /**
     * Entering or leaving full screen tells the listener, which moves the view (the plug-in's main
     * view toggles it).
     */
    public void setFullscreen(boolean fullscreen) {
        // Asking for the current state again does nothing, so the listener fires only on a real
        // change.
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreen();
            }
        }
    }

    public void stopVideo() {
        videoView.stopPlayback();
        playButton.setImageResource(android.R.drawable.ic_media_play);
        // Unlike pause, stop also hides the overlay.
        controls.setVisibility(GONE);
    }

    public void pauseVideo() {
        videoView.pause();
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Stored rather than handed to the VideoView, so the wrapper set in the constructor stays
        // in place.
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        // Error and completion listeners go straight to the inner VideoView, unlike the prepared
        // one.
        videoView.setOnErrorListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public void setOnVideoCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        fullScreenListener = listener;
    }

    public interface OnFullScreenListener {
        void onFullScreen();
    }
}
