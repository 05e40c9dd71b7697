/*
 * Hosts one board's post list. The constructor inflates the layout, finds the list, loading and
 * message views, builds the presenter through BoardArticlesPresenter.create and routes list taps
 * to it. Attaching to a window runs the presenter's initView the first time only and then onResume
 * on every attach, and detaching runs onPause. getListView, hideLoadingView, showError and
 * showMessage are the hooks for updating the screen: they swap the loading indicator for a message
 * or hide both.
 */
package com.naver.plug.ui.article.individual;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.ui.article.individual.board.BoardArticlesPresenter;
import com.naver.plug.ui.base.FragmentView;

/**
 * A board's posts (board 0: all posts of the lounge) in a list with a board picker header, swipe
 * refresh and paging; the presenter does the work.
 */
public class IndividualArticlesBoardFragmentView extends FragmentView {

    private final BoardArticlesController controller;
    private final ListView listView;
    private final View loadingView;
    private final TextView messageView;
    /**
     * Set after the first initView, so that detaching and reattaching the same view runs onResume
     * again but never initView twice.
     */
    private boolean initialized;

    public IndividualArticlesBoardFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_individual_articles, this, true);
        listView = findViewById(android.R.id.list);
        loadingView = findViewById(R.id.articles_loading);
        messageView = findViewById(R.id.articles_message);
        controller = BoardArticlesPresenter.create(this);
        listView.setOnItemClickListener((parent, view, position, id) -> controller.onItemClick(listView, view, position, id));
    }

    /**
     * Puts only the board id and a back button flag into the arguments; a caller may change the
     * flag afterwards, as the board tab does.
     */
    public static IndividualArticlesBoardFragmentView newInstance(Context context, int boardId, boolean isAllNotice) {
        IndividualArticlesBoardFragmentView view = new IndividualArticlesBoardFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", boardId);
        // The board is always opened over another screen, so it has a way back.
        args.putBoolean("com.naver.glink.ARG_BACK_BUTTON", true);
        view.setArguments(args);
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            controller.initView();
            initialized = true;
        }
        // On the first attach this follows initView, so the presenter is set up before it resumes.
        controller.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // onPause runs before the superclass detach, while the view is still attached.
        controller.onPause();
        super.onDetachedFromWindow();
    }

    public ListView getListView() {
        return listView;
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    public void showError(PlugError error) {
        showMessage(error.errorMessage);
    }

    public void showMessage(int resId) {
        showMessage(getContext().getString(resId));
    }

    /**
     * Also stops a running pull-to-refresh spinner, so a refresh that ends in a message does not
     * keep spinning; the swipe layout is looked up on each call.
     */
    private void showMessage(String message) {
        loadingView.setVisibility(View.GONE);
        ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout)).setRefreshing(false);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Posted on the bus each time a page of posts has loaded or failed.
     */
    public static class LoadFinishedEvent {
    }
}
