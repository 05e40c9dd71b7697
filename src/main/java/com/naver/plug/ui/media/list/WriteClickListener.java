/*
 * Forwards the callback to the presenter's logWriteClick and does nothing more. Instances come
 * only from create, because the constructor is private.
 */
package com.naver.plug.ui.media.list;

import com.naver.plug.cafe.ui.articles.ArticleViewUtil;

/**
 * Logs the write button's click; the button itself opens the write screen.
 */
final class WriteClickListener implements ArticleViewUtil.Callback {
    private final MediaListPresenter presenter;

    private WriteClickListener(MediaListPresenter presenter) {
        this.presenter = presenter;
    }

    public static ArticleViewUtil.Callback create(MediaListPresenter presenter) {
        return new WriteClickListener(presenter);
    }

    @Override
    public void onClick() {
        presenter.logWriteClick();
    }
}
