/*
 * What the board list view's presenter offers: one-time setup, list item taps, resume and pause,
 * and loading posts.
 */
package com.naver.plug.ui.article.individual;

import android.view.View;
import android.widget.ListView;

/**
 * What the board screen asks of its presenter.
 */
public interface BoardArticlesController {

    void initView();

    void onItemClick(ListView l, View v, int position, long id);

    void onResume();

    void onPause();

    void loadPosts();
}
