/*
 * Builds the detail list once, in the constructor: a header row, then one row per content mapped
 * to its view type and model, then a footer row. The translation is kept apart from the rows.
 * setTranslation only stores it, and applyTranslation pushes its texts into the text rows and
 * flips translationShown, which getTitle also reads. A response without data leaves the row list
 * empty.
 */
package com.naver.plug.moot.ui.articledetail;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A post as the detail list shows it: a header, one row per content in order, a footer; and the
 * post's translation once it was fetched.
 */
public class ArticleDetailData {

    /**
     * May be null when the response has no data. The rows then stay empty.
     */
    private final Post post;
    private final List<ArticleDetailAdapter.ListItem> items = new ArrayList<>();
    private MootResponses.MootTranslatePost translation;
    private boolean translationShown;

    public ArticleDetailData(MootResponses.MootBoardPostResponse response) {
        post = response.data;
        // With no data, not even a header or footer is added.
        if (post == null) {
            return;
        }
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_HEADER, post));
        for (Post.Content content : getContents()) {
            items.add(toItem(content));
        }
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_FOOTER, post));
    }

    @SuppressWarnings("unchecked")
    private ArticleDetailAdapter.ListItem toItem(Post.Content content) {
        switch (content.getContentType()) {
            case TEXT:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_TEXT,
                        new MootText(((Post.Content.Text) content.getContent()).getText()));
            case PHOTO:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_IMAGE, new MootPhoto(content));
            case GIPHY:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_IMAGE, new MootGiphy(content));
            case MEME:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_IMAGE, new MootMeme(content));
            case VIDEO:
                // The video row is keyed by its thumbnail URL, which is what the media viewer matches.
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_VIDEO,
                        new VideoAttachment(Uri.parse(((Post.Content.Video) content.getContent()).getImageUrl())));
            case POLL:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_VOTE,
                        new MootPoll(post.getPostNo(), (Post.Content.Poll) content.getContent()));
            case SNIPPET:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_SNIPPET,
                        new MootSnippet((Post.Content.Snippet) content.getContent()));
            default:
                return new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_NOT_SUPPORTED, content);
        }
    }

    public Post getPost() {
        return post;
    }

    public List<ArticleDetailAdapter.ListItem> getItems() {
        return items;
    }

    public List<Post.Content> getContents() {
        // Never returns null: no post, or no contents, gives an empty immutable list.
        return post == null || post.getContents() == null ? Collections.<Post.Content>emptyList() : post.getContents();
    }

    public String getTitle() {
        // The translation is read only while it is shown. Showing it therefore requires
        // setTranslation to have been called first.
        return translationShown ? translation.data.title : post.getTitle();
    }

    public boolean hasTranslation() {
        // Tells whether a translation was fetched, whatever is currently shown.
        return translation != null;
    }

    public boolean isTranslationShown() {
        return translationShown;
    }

    public void setTranslation(MootResponses.MootTranslatePost translation) {
        // Stores the translation without showing it. The rows change only in applyTranslation.
        this.translation = translation;
    }

    /**
     * Shows the translated texts in the text rows, in order, or the original texts again.
     */
    public void applyTranslation(List<ArticleDetailAdapter.ListItem> items, boolean show) {
        // The texts are read from the stored translation even when hiding, so setTranslation must
        // have been called first.
        translationShown = show;
        List<String> texts = translation.data.texts;
        int index = 0;
        for (ArticleDetailAdapter.ListItem item : items) {
            // Only text rows count, so the n-th translated text goes to the n-th text row.
            // Example: rows header, text, image, text, footer with texts [a] and show true: the
            // first text row gets a, and the second gets null because index 1 is past the list.
            if (item.item instanceof MootText) {
                ((MootText) item.item).setTranslatedText(show && index < texts.size() ? texts.get(index) : null);
                index++;
            }
        }
    }
}
