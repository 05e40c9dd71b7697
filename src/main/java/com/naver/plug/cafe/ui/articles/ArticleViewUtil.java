/*
 * Wires the list screens' back and write buttons. Back pops the plug-in's last back-stack
 * transaction, and write opens the write screen for a menu after an optional callback.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

/**
 * The buttons of the article list screens: back and write.
 */
public class ArticleViewUtil {

    /** Told when the write button is clicked, before the write screen opens. */
    public interface Callback {
        void onClick();
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shown on a screen stacked over the tabs; it closes that screen. */
    public static void bindBackButton(View button, boolean visible) {
        setVisible(button, visible);
        // The listener is set even when the button is hidden, so making it visible later needs no
        // rebinding.
        button.setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
    }

    /** Opens the write screen for the menu (-1: no menu chosen yet). */
    public static void bindWriteButton(View button, final int menuId, final Callback callback) {
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick();
            }
            // The callback runs before the screen opens. The last argument is true for any menuId
            // of 0 or less, so 0 counts as no menu, just like -1.
            MediaTabs.showWrite(new WritingArticle(menuId), false, menuId <= 0);
        });
    }
}
