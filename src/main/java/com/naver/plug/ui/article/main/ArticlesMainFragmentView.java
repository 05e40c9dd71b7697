/*
 * Builds the board tab: the layout holds a slot into which one board list view is added, and a
 * button that opens the popular posts through MediaTabs.showPopularArticles(false).
 */
package com.naver.plug.ui.article.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.base.FragmentView;

/**
 * 게시판 탭입니다. 게시판의 글 목록을 담고, 인기글 화면으로 가는 버튼을 둡니다.
 */
public class ArticlesMainFragmentView extends FragmentView {

    public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
        ArticlesMainFragmentView view = new ArticlesMainFragmentView(context);
        // The board view's own newInstance turns the back button on; the flag is switched off
        // right below, before the view is added.
        IndividualArticlesBoardFragmentView board = IndividualArticlesBoardFragmentView.newInstance(context, menuId, false);
        // The tab's board is the bottom screen: it has nothing to go back to.
        board.getArguments().putBoolean("com.naver.glink.ARG_BACK_BUTTON", false);
        ((ViewGroup) view.findViewById(R.id.articles_main_board)).addView(board);
        return view;
    }

    /**
     * Private so the tab is only built through newInstance, which fills the inflated layout's
     * board slot.
     */
    private ArticlesMainFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_articles_main, this, true);
        findViewById(R.id.articles_main_popular).setOnClickListener(v -> MediaTabs.showPopularArticles(false));
    }
}
