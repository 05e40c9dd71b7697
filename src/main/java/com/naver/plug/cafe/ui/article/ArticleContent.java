/*
 * Gives the media viewer an article's attachments in display order, whatever kind of article holds
 * them.
 */
package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.write.model.Attachment;

import java.util.List;

/**
 * An article's content as the media viewer pages through it: its attachments in order.
 */
public interface ArticleContent {

    List<Attachment> getAttachments();
}
