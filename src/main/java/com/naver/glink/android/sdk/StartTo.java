/*
 * Immutable target for opening the plug-in: a type and an article id. Glink.startHome always
 * passes HOME with article id 0.
 */
package com.naver.glink.android.sdk;

/**
 * Where the plug-in opens: a tab, or an article of the community. Null opens the home tab.
 */
public class StartTo {
    public enum Type {
        HOME, ARTICLE
    }

    public final Type type;
    public final int articleId;

    public StartTo(Type type, int articleId) {
        this.type = type;
        this.articleId = articleId;
    }
}
