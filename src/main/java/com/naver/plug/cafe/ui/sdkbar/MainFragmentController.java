/*
 * Routes UI commands to the SDK's main fragment. It looks the fragment up by the "plug.sdk.main"
 * tag on each call instead of holding a reference, so every call that needs it does nothing while
 * that fragment is absent. Toolbar updates go through the fragment's ToolbarViews. The three
 * marketing dialogs share one "dialog" tag and a once-per-day check on a stored time. Session
 * start and collapse are handed to SdkConfig.post and find the main fragment only when the posted
 * task runs. The channel dialog first requests the lounge list and builds its rows from the
 * response.
 */
package com.naver.plug.cafe.ui.sdkbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.SdkState;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.Statistics;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.PrefUtils;
import com.naver.plug.cafe.util.bus.EventDispatcher;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.ui.popup.BannerDialogFactory;
import com.naver.plug.ui.popup.PopupDialogFactory;
import com.naver.plug.ui.popup.SurveyDialogFactory;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;
import com.naver.plug.ui.dialog.MainFragmentView;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentController {
    private static final Logger log = Logger.getLogger(MainFragmentController.class.getSimpleName());
    
    public static MainFragmentView getMainView() {
        // Returns null when no fragment holds the tag.
        return (MainFragmentView) PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.main");
    }
    
    /**
     * Null when the main fragment is absent; each toolbar helper below checks for this and then
     * does nothing.
     */
    private static ToolbarViews getToolbar() {
        MainFragmentView view = getMainView();
        return view != null ? view.toolbarViews : null;
    }
    
    /**
     * Removes any dialog fragment already under the "dialog" tag in the same transaction, so only
     * one of the popup, banner or survey dialogs is shown at a time. The transaction also goes on
     * the back stack, so Back pops the new dialog. The caller commits it through
     * DialogFragment.show.
     */
    private static FragmentTransaction beginDialogTransaction(Activity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        return ft;
    }
    
    public static void collapse() {
        setCollapsed(true);
    }
    
    static void showChannelsDialog(final Context context) {
        log.debug("showChannelsDialog");
        JackpotLogger.log(JackpotEvent.SCENE_ENTER.POPUP_CHANNEL_CHANGE);
        ArticleListRequests.forMootChannelsRequest().execute(context, new RequestListener() {
            
            // Builds one row per lounge in response order, then an optional cafe row at the end.
            // checkedItem marks the current channel: with three lounges and the configured lounge
            // number equal to the second one's, it is 1. With a cafe channel and lounge number -1
            // it becomes 3, the index of the appended cafe row. If nothing matches it stays -1.
            public void onLoungesLoaded(@NonNull MootResponses.MootLoungesResponse response) {
                List<String> loungeNameList = new ArrayList<>();
                int checkedItem = -1;
                for (Lounge lounge : response.data) {
                    loungeNameList.add(lounge.regionName);
                    if (lounge.loungeNo == SdkConfig.getConfig().getLoungeNo()) {
                        checkedItem = response.data.indexOf(lounge);
                    }
                }
                if (SdkConfig.getConfig().hasCafeChannel()) {
                    loungeNameList.add("한국어 - cafe");
                }
                if (SdkConfig.getConfig().hasCafeChannel() && SdkConfig.getConfig().getLoungeNo() == -1) {
                    checkedItem = response.data.size();
                }
                ItemsDialogFragmentView.show(context, "CHANNELS_DIALOG_TAG",
                                          context.getString(R.string.select_channel_title),
                                          loungeNameList, checkedItem,
                                          context.getResources().getDrawable(R.drawable.cf_icon_chanel_s));
            }
            
            @Override
            public void onSuccess(@NonNull Response response) {
                // Casts without checking, so this request must answer with a MootLoungesResponse.
                onLoungesLoaded((MootResponses.MootLoungesResponse) response);
            }
        });
    }
    
    /**
     * Precondition: context must be an Activity, since the transaction is begun on its fragment
     * manager. The dialog is skipped when the stored show time for this marketing id falls on
     * today.
     */
    public static void showPopupDialog(Context context, int marketingId) {
        if (isPopupShownToday(context, marketingId)) {
            return;
        }
        FragmentTransaction ft = beginDialogTransaction((Activity) context);
        PopupDialogFactory.newInstance(marketingId).show(ft, "dialog");
    }
    
    /**
     * If the SDK is already running, the existing main fragment is restarted with the new target
     * through startSdk. Otherwise a fresh MainFragmentView is added under "plug.sdk.main", which
     * is also the back-stack entry name.
     */
    public static void startMainFragment(Context context, StartTo startTo) {
        if (SdkConfig.isRunning()) {
            startSdk(startTo);
        } else {
            PlugFragmentManager.getInstance().beginTransaction()
                               .add(MainFragmentView.newInstance(context, startTo), "plug.sdk.main")
                               .addToBackStack("plug.sdk.main").commit();
        }
    }
    
    public static void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        MainFragmentView fragmentView = getMainView();
        if (fragmentView != null) {
            fragmentView.showCustomView(view, callback);
        }
    }
    
    public static void setFullscreenVideoView(PlugVideoView videoView) {
        MainFragmentView fragmentView = getMainView();
        if (fragmentView != null) {
            fragmentView.setFullscreenVideoView(videoView);
        }
    }
    
    @SuppressLint("SetTextI18n")
    public static void updateLoungeInfo(Lounge lounge) {
        if (lounge != null) {
            ImageLoader.getInstance().load(lounge.coverUrl);
        }
        ToolbarViews toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.channelCafeIcon.setVisibility(View.GONE);
            // The empty-string concatenation turns a null region name into the text "null" instead
            // of passing null.
            toolbar.channelNameText.setText("" + lounge.regionName);
        }
    }
    
    /**
     * The flag only decides whether the SDK listener is told of closing. When a main fragment
     * exists, collapse(), the "GSP" statistics request, the end log, the SdkState reset and the
     * SdkEndEvent all happen in either case. When none exists at run time, nothing happens.
     */
    public static void setCollapsed(boolean collapsed) {
        SdkConfig.post(() -> {
            MainFragmentView fragmentView = getMainView();
            if (fragmentView != null) {
                fragmentView.collapse();
                if (collapsed) {
                    SdkConfig.notifyClosed(SdkConfig.getListener());
                }
                Statistics.sendRequest("GSP");
                JackpotLogger.log(JackpotEvent.EXPOSURE.EMPTY_SCENE_SDK_END);
                SdkState.reset();
                EventDispatcher.post(new SdkConfig.SdkEndEvent());
            }
        });
    }
    
    /**
     * Reuses startSdk with a null target, so the existing main fragment's start is called without
     * a StartTo.
     */
    public static void resetMain() {
        startSdk(null);
    }
    
    /**
     * Same once-a-day check and Activity requirement as showPopupDialog, with the banner dialog.
     */
    public static void showBannerDialog(Context context, int marketingId) {
        if (isPopupShownToday(context, marketingId)) {
            return;
        }
        FragmentTransaction ft = beginDialogTransaction((Activity) context);
        BannerDialogFactory.newInstance(marketingId).show(ft, "dialog");
    }
    
    /**
     * The lookup happens when the posted task runs, so the call has no effect if no main fragment
     * exists at that point.
     */
    private static void startSdk(final StartTo startTo) {
        SdkConfig.post(() -> {
            MainFragmentView fragmentView = getMainView();
            if (fragmentView != null) {
                fragmentView.start(startTo);
            }
        });
    }
    
    public static void setFullscreen(boolean isFullscreen) {
        MainFragmentView fragmentView = MainFragmentController.getMainView();
        if (fragmentView != null) {
            fragmentView.setFullscreen(isFullscreen);
        }
    }
    
    /**
     * Same once-a-day check and Activity requirement as showPopupDialog, with the survey dialog.
     */
    public static void showSurveyDialog(Context context, int marketingId) {
        if (isPopupShownToday(context, marketingId)) {
            return;
        }
        FragmentTransaction ft = beginDialogTransaction((Activity) context);
        SurveyDialogFactory.newInstance(marketingId).show(ft, "dialog");
    }
    
    /**
     * Reports false, not collapsed, when there is no main fragment.
     */
    public static boolean isCollapsed() {
        MainFragmentView mainFragmentView = getMainView();
        return mainFragmentView != null ? mainFragmentView.getCollapsed() : false;
    }
    
    public static void hideMain() {
        MainFragmentView mainFragmentView = getMainView();
        if (mainFragmentView != null) {
            mainFragmentView.hide();
        }
    }
    
    /**
     * The key is "popup" plus the id, so id 42 reads "popup42". DateUtils.isToday treats the
     * stored long as milliseconds since the epoch and compares its calendar day with the current
     * day.
     */
    public static boolean isPopupShownToday(Context context, int marketingId) {
        return DateUtils.isToday(PrefUtils.getLong(context, "popup" + marketingId));
    }
    
    /**
     * Acts only when channels exist and the cafe is the selected channel. It then shows the Korean
     * label with the cafe icon, reversing what updateLoungeInfo sets.
     */
    public static void showLanguageChannel() {
        if (SdkConfig.getConfig().hasChannels() && SdkConfig.isCafeSelected()) {
            ToolbarViews toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.channelNameText.setText("한국어");
                toolbar.channelCafeIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The two overlay helpers toggle between VISIBLE and GONE, so a hidden overlay takes no layout
     * space.
     */
    public static void showBlackOverlay() {
        ToolbarViews toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.blackOverlay.setVisibility(View.VISIBLE);
        }
    }
    
    public static void hideBlackOverlay() {
        ToolbarViews toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.blackOverlay.setVisibility(View.GONE);
        }
    }
}
