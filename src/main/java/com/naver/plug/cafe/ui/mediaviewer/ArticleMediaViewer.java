/*
 * Opens the media viewer dialog for an article's attachments, for any list of media, or for a
 * single profile image URL. Each entry point turns its input into ArticleMedia and wraps the list
 * in an ArticleMediaSource. It then shows a MediaViewerDialog on the SDK's current activity, under
 * a fixed tag, starting at the given index.
 */
package com.naver.plug.cafe.ui.mediaviewer;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.article.ArticleContent;
import com.naver.plug.cafe.ui.mediaviewer.source.ArticleMediaSource;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.ui.dialog.MediaViewerDialog;

import java.util.Collections;
import java.util.List;

public class ArticleMediaViewer {

    public static void showAttachment(ArticleContent context, Attachment attachment) {
        List<Attachment> attachments = context.getAttachments();
        List<ArticleMedia> artMediaList = ArticleMedia.fromAttachments(attachments);
        // Nothing is shown when none of the attachments turns into viewable media.
        if (artMediaList.isEmpty()) {
            return;
        }

        // The position is looked up in the attachment list; an attachment that isn't found
        // (indexOf gives -1) opens the viewer at the first item.
        int index = attachments.indexOf(attachment);
        index = index == -1 ? 0 : index;
        showMedia(MediaViewerDialog.From.ARTICLE, artMediaList, index);
    }

    public static void showMedia(MediaViewerDialog.From from, List<ArticleMedia> mediaList, int index) {
        ArticleMediaSource mediaSource = new ArticleMediaSource(mediaList);
        showDialog(MediaViewerDialog.newInstance(SdkConfig.getActivity(), from, mediaSource, index));
    }

    public static void showDialog(MediaViewerDialog dialog) {
        dialog.show("com.naver.glink.image-viewer");
    }

    public static void showProfileImage(String url) {
        // A profile image is a one-item list, so the start index is always 0.
        showMedia(MediaViewerDialog.From.PROFILE, ArticleMedia.fromUrls(Collections.singletonList(url)), 0);
    }
}
