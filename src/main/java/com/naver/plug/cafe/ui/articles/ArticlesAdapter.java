package com.naver.plug.cafe.ui.articles;

/**
 * Events of the article lists.
 */
public class ArticlesAdapter {

    /** A list starts loading its next page. */
    public static class LoadMoreEvent {
    }
}
