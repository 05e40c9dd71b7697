/*
 * Carries only the id of the written or changed article, final once set.
 */
package com.naver.plug.cafe.api.requests.article;

/**
 * Bus event: the article was written or changed.
 */
public class ArticleEvent {
    public final int articleId;

    public ArticleEvent(int articleId) {
        this.articleId = articleId;
    }
}
