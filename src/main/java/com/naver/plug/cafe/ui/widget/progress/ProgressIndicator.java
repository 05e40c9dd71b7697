/*
 * Puts a full-screen, touch-absorbing layer with a centred spinner into the plug-in's fragment
 * manager under a caller-chosen tag, and later removes it by that tag. Both static calls are
 * posted through SdkConfig instead of running at once. A dismiss therefore takes effect only after
 * any show posted before it.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.ui.base.FragmentView;

/**
 * A spinner over the plug-in's Activity that also blocks touches while some work runs. Each show
 * names a tag, and dismiss with the same tag removes that spinner alone. Both run on the main
 * thread in the order they were called.
 */
public class ProgressIndicator extends FragmentView {

    private ProgressIndicator(Context context) {
        super(context);
        // A clickable view consumes every touch, so nothing beneath the spinner reacts while it is
        // shown.
        setClickable(true);
        addView(new PlugProgressbar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void show(String tag) {
        SdkConfig.post(() -> {
            Activity activity = SdkConfig.getActivity();
            // With no current Activity the show is dropped. A later dismiss with the same tag
            // still posts its remove.
            if (activity != null) {
                PlugFragmentManager.getInstance().beginTransaction().add(new ProgressIndicator(activity), tag).commit();
            }
        });
    }

    public static void dismiss(String tag) {
        SdkConfig.post(() -> PlugFragmentManager.getInstance().remove(tag));
    }
}
