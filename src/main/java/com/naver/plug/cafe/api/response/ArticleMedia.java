/*
 * One photo or video entry, filled from API lists or made locally from attachments or plain URLs.
 * type decides which fields matter: an image uses url, and a video uses vid, with logoImage as its
 * preview. restricted and articleDeleted, with their messages, decide what may open and which
 * message shows. Equality rests only on the identity fields.
 */
package com.naver.plug.cafe.api.response;

import android.net.Uri;
import android.text.TextUtils;

import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One photo or video of a cafe article, as the media lists and the media viewer show it.
 */
public class ArticleMedia {
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_VIDEO = "VIDEO";

    public int articleId;
    public int attachId;
    /**
     * TYPE_IMAGE or TYPE_VIDEO; any other value counts as an image, since isVideo checks only for
     * VIDEO.
     */
    public String type;
    public String url;
    public String vid;
    public String logoImage;
    /** The article is for members only: neither it nor its media open. */
    public boolean restricted;
    public String restrictedMessage;
    /** The article was deleted: its media stays in the list but the article does not open. */
    public boolean articleDeleted;
    public String errorMessage;

    /**
     * Entries made here keep articleId and attachId at 0 and the flags false. A VideoAttachment
     * becomes a video previewed by its videoUri, or with no preview when that is null. Any other
     * attachment becomes an image, using an ImageAttachment's url when set and the uri otherwise.
     */
    public static List<ArticleMedia> fromAttachments(List<Attachment> attachments) {
        List<ArticleMedia> mediaList = new ArrayList<>();
        for (Attachment attachment : attachments) {
            ArticleMedia media = new ArticleMedia();
            if (attachment instanceof VideoAttachment) {
                VideoAttachment video = (VideoAttachment) attachment;
                media.type = TYPE_VIDEO;
                media.vid = video.vid;
                media.logoImage = video.videoUri != null ? video.videoUri.toString() : null;
            } else {
                media.type = TYPE_IMAGE;
                media.url = attachment instanceof ImageAttachment && ((ImageAttachment) attachment).url != null
                        ? ((ImageAttachment) attachment).url : String.valueOf(attachment.uri);
            }
            mediaList.add(media);
        }
        return mediaList;
    }

    /**
     * Each URL becomes an image entry in the same order, with ids left at 0.
     */
    public static List<ArticleMedia> fromUrls(List<String> urls) {
        List<ArticleMedia> mediaList = new ArrayList<>();
        for (String url : urls) {
            ArticleMedia media = new ArticleMedia();
            media.type = TYPE_IMAGE;
            media.url = url;
            mediaList.add(media);
        }
        return mediaList;
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    /** Whether the article (openArticle) or the media itself cannot be opened. */
    public boolean isRestricted(boolean openArticle) {
        return restricted || (openArticle && articleDeleted);
    }

    /** Whether the media cannot be shown, counting the members-only restriction when asked. */
    public boolean hasError(boolean withRestriction) {
        // An empty or null message means no error, so a flag set without its message does not
        // count.
        return !TextUtils.isEmpty(getErrorMessage(withRestriction));
    }

    public String getErrorMessage(boolean withRestriction) {
        // The members-only message replaces errorMessage only when restriction is counted;
        // otherwise errorMessage is returned even for a restricted entry.
        if (withRestriction && restricted) {
            return restrictedMessage;
        }
        return errorMessage;
    }

    public Uri getImageUri() {
        // A video's image is its preview logoImage, not its url.
        return Uri.parse(isVideo() ? logoImage : url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArticleMedia)) {
            return false;
        }
        ArticleMedia that = (ArticleMedia) o;
        // logoImage, the flags and the messages are left out here and in hashCode, so entries
        // differing only in those fields are equal.
        return articleId == that.articleId && attachId == that.attachId && Objects.equals(type, that.type)
                && Objects.equals(url, that.url) && Objects.equals(vid, that.vid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(articleId, attachId, type, url, vid);
    }
}
