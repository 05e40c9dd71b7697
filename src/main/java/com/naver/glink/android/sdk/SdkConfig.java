/*
 * Process-wide configuration of the plug-in, kept in static fields that init fills from the glink_
 * resources and that everything else reads. init must run before any getter, because config,
 * theme, lounge, hosts and context stay null until then and the is* checks read them. The Activity
 * is held through a WeakReference, so getActivity returns null once that Activity has been
 * collected. close tears down in a fixed order: screens, the end statistic, a new session, the bus
 * event, and then the host's listener.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.bus.EventDispatcher;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.model.lounge.Lounge;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The plug-in's configuration and runtime context: the community given to {@link Glink#init}, the
 * Activity it shows on, the servers and the settings read from the glink_* resources.
 */
public class SdkConfig {
    /**
     * The single instance; hosts is its only state, and all other state is static.
     */
    private static final SdkConfig INSTANCE = new SdkConfig();
    /**
     * Bound to the main looper, so post hands work to the main thread from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context context;
    /**
     * Starts as an empty reference rather than null, so getActivity returns null before
     * setActivity instead of throwing.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static int communityId;
    private static Config config;
    private static Theme theme;
    private static Lounge lounge;
    private static Glink.OnSdkStoppedListener listener;

    /** The servers, each from its string resource. */
    public Hosts hosts;

    public static class Hosts {
        public String apiHost;
        public String mootHost;
        public String vodHost;
        public String uploadHost;
    }

    public enum Stage {
        DEV, STAGE, RELEASE
    }

    public static class Config {
        /** The plug-in's version, e.g. "1.0.0". */
        public String version;
        public Stage stage;
        private int loungeNo;
        private boolean channels;

        /** The lounge to show; -1 for the cafe channel. */
        public int getLoungeNo() {
            return loungeNo;
        }

        /** True when a cafe was given to Glink.init. */
        public boolean hasCafeChannel() {
            // Reads the outer static communityId, so only a cafe id above 0 counts; 0 or -5 gives
            // false.
            return communityId > 0;
        }

        /** True when the toolbar offers a choice of channels. */
        public boolean hasChannels() {
            return channels;
        }
    }

    public static class Theme {
        public int primaryColor;

        /** Colours the view with the theme: its background, or the text of a text view when asBackground is false. */
        public void applyTo(View view, boolean asBackground) {
            // A view that is not a TextView always gets the background, whatever asBackground
            // says; only a TextView with asBackground false gets the colour on its text.
            if (asBackground || !(view instanceof TextView)) {
                view.setBackgroundColor(primaryColor);
            } else {
                ((TextView) view).setTextColor(primaryColor);
            }
        }
    }

    public static class Style {

        public void apply(SeekBar seekBar) {
            // Reads the static theme each time it is applied, so it uses the colour from the
            // latest init.
            ColorStateList tint = ColorStateList.valueOf(theme.primaryColor);
            seekBar.setProgressTintList(tint);
        }
    }

    /** The SDK's end, posted on the bus when the main view collapses. */
    public static class SdkEndEvent {
    }

    /**
     * Keeps the application context whenever there is one, so the stored context is not an
     * Activity that would outlive its screen.
     */
    static void init(Context ctx, int cafeId) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        communityId = cafeId;
        Resources res = context.getResources();
        Hosts hosts = new Hosts();
        hosts.apiHost = res.getString(R.string.glink_api_host);
        hosts.mootHost = res.getString(R.string.glink_moot_host);
        hosts.vodHost = res.getString(R.string.glink_vod_host);
        hosts.uploadHost = res.getString(R.string.glink_upload_host);
        INSTANCE.hosts = hosts;
        Config c = new Config();
        c.version = res.getString(R.string.glink_version);
        // valueOf needs the resource text to be exactly DEV, STAGE or RELEASE. Any other text
        // throws IllegalArgumentException, and init stops before config, theme and lounge are set.
        c.stage = Stage.valueOf(res.getString(R.string.glink_stage));
        c.loungeNo = res.getInteger(R.integer.glink_lounge_no);
        c.channels = res.getBoolean(R.bool.glink_channels);
        config = c;
        Theme t = new Theme();
        t.primaryColor = res.getColor(R.color.glink_theme_color, null);
        theme = t;
        // The lounge is built from the same number as config, so getLounge and isCafe agree.
        lounge = new Lounge(c.loungeNo);
    }

    static void setActivity(Activity a) {
        // Replaces the reference on every call, so the Activity of the last startHome wins.
        activity = new WeakReference<>(a);
    }

    static void setListener(Glink.OnSdkStoppedListener l) {
        listener = l;
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    /** The Activity the plug-in was last started on. */
    public static Activity getActivity() {
        return activity.get();
    }

    /** Runs the task on the main thread, after what is queued there. */
    public static void post(Runnable task) {
        // The task is always queued, even when called on the main thread, so it runs only after
        // the current work returns.
        MAIN.post(task);
    }

    public static String getString(int resId, Object... args) {
        // Formats with the stored context's resources, so it works only after init.
        return context.getString(resId, args);
    }

    public static Config getConfig() {
        return config;
    }

    public static Theme getTheme() {
        return theme;
    }

    public static Style getStyle() {
        // A new Style on every call; it holds nothing and reads the theme when applied.
        return new Style();
    }

    /** The lounge shown (its number is -1 on the cafe channel). */
    public static Lounge getLounge() {
        return lounge;
    }

    /** The cafe id given to Glink.init. */
    public static int getCommunityId() {
        return communityId;
    }

    public static Display getDisplay() {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** The main screen is there (shown or collapsed). */
    public static boolean isRunning() {
        // Checks the plug-in's fragment manager for the main tag, so a collapsed main screen still
        // counts as running.
        return PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.main") != null;
    }

    /** Closes the plug-in: removes its screens, the latest first, ends the session and tells the host. */
    public static void close(Context ctx) {
        PlugFragmentManager manager = PlugFragmentManager.getInstance();
        List<String> tags = manager.getTags();
        // Removes by tag from the last index down, so the latest screen goes first and the main
        // screen last.
        for (int i = tags.size() - 1; i >= 0; i--) {
            manager.remove(tags.get(i));
        }
        // The statistic is sent before reset, and send reads the session id on this thread, so it
        // still carries the ending session's id.
        Statistics.sendRequest("GSP");
        SdkState.reset();
        // The bus event comes after reset, so anything a listener sends in response opens a new
        // session.
        EventDispatcher.post(new SdkEndEvent());
        notifyClosed(listener);
    }

    public static Glink.OnSdkStoppedListener getListener() {
        return listener;
    }

    /** Tells the host's listener, if any, that the plug-in was closed. */
    public static void notifyClosed(Glink.OnSdkStoppedListener l) {
        if (l != null) {
            l.onSdkStopped();
        }
    }

    /** The cafe channel is shown (lounge -1). */
    public static boolean isCafe() {
        // Only -1 means the cafe channel; any other number, 0 included, counts as a lounge.
        return config.getLoungeNo() == -1;
    }

    /** A lounge is shown. */
    public static boolean isPlug() {
        return !isCafe();
    }

    /** Among the channels, the cafe is the one chosen. */
    public static boolean isCafeSelected() {
        // Needs both conditions: a cafe id above 0 and lounge -1.
        return config.hasCafeChannel() && isCafe();
    }

    public static boolean isSamsung() {
        return bool(R.bool.glink_samsung);
    }

    public static boolean isSimpleMode() {
        return bool(R.bool.glink_simple_mode);
    }

    public static boolean isTransparentModeOn() {
        return bool(R.bool.glink_transparent_mode);
    }

    /** See-through needs an Activity in its own window: it cannot pass touches from another context or in split screen. */
    public static boolean isTransparencyBlocked(Context ctx) {
        // True for any context that is not an Activity, and for an Activity in multi-window mode.
        return !(ctx instanceof Activity) || ((Activity) ctx).isInMultiWindowMode();
    }

    /**
     * Permission requests go through RequestActivity when the context cannot host the "plug.sdk.lifecycle"
     * fragment: it is not an Activity, or the Activity has no such fragment.
     */
    public static boolean isRequestActivityMode(Context ctx) {
        return !(ctx instanceof Activity)
                || ((Activity) ctx).getFragmentManager().findFragmentByTag("plug.sdk.lifecycle") == null;
    }

    public static boolean isReleaseStage() {
        return config.stage == Stage.RELEASE;
    }

    /** The host app is a release build (not debuggable). */
    public static boolean isRelease() {
        // A clear FLAG_DEBUGGABLE bit in the host's ApplicationInfo means a release build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isStageEnvironment() {
        return config.stage == Stage.STAGE;
    }

    public static boolean isSecondaryService() {
        return bool(R.bool.glink_secondary_service);
    }

    public static boolean isEmptyTabEnabled() {
        return bool(R.bool.glink_empty_tab);
    }

    public static boolean isMenuSelectable() {
        return bool(R.bool.glink_menu_selectable);
    }

    /** A user of the host is signed in (the account provider given to PlugCore knows one). */
    public static boolean isLoggedIn() {
        // Both null and an empty id count as signed out.
        return !TextUtils.isEmpty(PlugCore.getUserId());
    }

    public static boolean isTablet() {
        // The dividing line is 600 dp of smallest width: 599 is not a tablet and 600 is.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLargeScreen() {
        // Masks the size bits of screenLayout, so both LARGE and XLARGE count as large.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the resource on every call instead of caching it, so the flags follow the current
     * configuration's resource values.
     */
    private static boolean bool(int resId) {
        return context.getResources().getBoolean(resId);
    }
}
