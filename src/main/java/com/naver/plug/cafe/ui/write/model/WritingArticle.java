/*
 * Mutable holder the write screen fills in. It is created either for a new article with just a
 * board number, or for an edit with the existing id, subject and content. The attachment list is
 * the same instance for the object's life and is changed in place through its getter. The
 * community info is set separately in lounge mode.
 */
package com.naver.plug.cafe.ui.write.model;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.ArrayList;
import java.util.List;

/**
 * The article being written or edited: its board, subject, text and attachments; in lounge mode also the
 * community's info (its boards) the write screen offers.
 */
public class WritingArticle {
    /**
     * -1 marks a new article; only the edit constructor sets a real id.
     */
    private int articleId = -1;
    private int menuId;
    private String subject;
    private String content;
    private final List<Attachment> attachments = new ArrayList<>();
    private MootResponses.MootCommunityInfo communityInfo;

    public WritingArticle(int menuId) {
        this.menuId = menuId;
    }

    /** The article to edit. */
    public WritingArticle(int articleId, int menuId, String subject, String content) {
        // Chains to the board-only constructor first, so an edit starts from the same defaults as
        // a new article.
        this(menuId);
        this.articleId = articleId;
        this.subject = subject;
        this.content = content;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Attachment> getAttachments() {
        // Returns the live list, not a copy, so adding or removing through it changes the article.
        return attachments;
    }

    public MootResponses.MootCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(MootResponses.MootCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }
}
