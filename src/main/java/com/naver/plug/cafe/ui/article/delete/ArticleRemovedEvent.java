/*
 * Carries only the removed article's id, final once set; receivers match rows by that id.
 */
package com.naver.plug.cafe.ui.article.delete;

/**
 * Posted on the bus when an article was deleted, so lists drop its row.
 */
public class ArticleRemovedEvent {
    public final int articleId;

    public ArticleRemovedEvent(int articleId) {
        this.articleId = articleId;
    }
}
