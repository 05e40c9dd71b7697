/*
 * Runs the write screen's board choice, loading and saving, for a cafe or a lounge as
 * SdkConfig.isCafe says. The constructor wires the board name, save and cancel buttons and posts
 * reload, which finds the article's board or menu by id; when a lounge post is being edited,
 * reload also fetches it so onPostResponse can fill the article and the view. Save reads the
 * trimmed inputs and then either hands a lounge Post with its photo list to
 * MootStepwiseTaskService and closes at once, or goes through saveToCafe and addPhotos and closes
 * only after the last image. The board field is set only for a lounge and must be set before a
 * lounge save.
 */
package com.naver.plug.ui.article.write.board;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.api.requests.article.ArticleEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuSelectDialog;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoStepData;
import com.naver.plug.moot.ui.board.BoardSelector;
import com.naver.plug.ui.article.write.WriteFragmentView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The write screen's board and its save and cancel: a post goes to the lounge's board through the
 * posting service, which uploads its new photos first; in the cafe an article goes to the cafe's
 * menu, then its images.
 */
public class BoardController {
    private final WriteFragmentView view;
    private final WritingArticle article;
    private final boolean isEdit;
    private final TextView boardName;
    /**
     * The lounge board that reload found or the user picked; null until then. In the cafe only the
     * article's menu id is kept.
     */
    private Board board;

    public BoardController(WriteFragmentView view, WritingArticle article, boolean isEdit, boolean canChangeBoardId) {
        this.view = view;
        this.article = article;
        this.isEdit = isEdit;
        boardName = view.findViewById(R.id.write_board);
        // Without canChangeBoardId the name is only a label, and tapping it does nothing.
        if (canChangeBoardId) {
            boardName.setOnClickListener(v -> {
                if (SdkConfig.isCafe()) {
                    MenuSelectDialog.show(view.getContext(), article.getMenuId(), this::onMenuSelected);
                } else {
                    BoardSelector.showBoardSelector(view.getContext(), article.getMenuId(), BoardSelectedListener.create(this));
                }
            });
        }
        view.findViewById(R.id.write_save).setOnClickListener(SaveClickListener.create(this));
        view.findViewById(R.id.write_cancel).setOnClickListener(CancelClickListener.create(this));
        // Posted, so the lookups start after the constructor has returned and the screen is fully
        // built.
        view.post(ReloadRunnable.create(this));
    }

    /** Finds the article's board among the lounge's boards, or the cafe's menu; loads the post to edit. */
    void reload() {
        if (SdkConfig.isCafe()) {
            MediaRequests.menus().execute(view.getContext(), new RequestListener<Responses.MenusResponse>() {
                @Override
                public void onSuccess(@NonNull Responses.MenusResponse response) {
                    // Any menu whose id matches is applied; with no match the label stays
                    // unchanged and the article keeps its menu id.
                    for (Menu menu : response.menus) {
                        if (menu.getMenuId() == article.getMenuId()) {
                            onMenuSelected(menu);
                        }
                    }
                }
            });
            // In the cafe the article to edit is not fetched here.
            return;
        }
        // The boards and the post to edit are requested side by side, so either may answer first;
        // a failed post fetch reaches onError.
        MootRequests.getBoards(SdkConfig.getLounge().getLoungeId(), BoardsResponseListener.create(this),
                SingletonErrorListener.instance());
        if (isEdit) {
            MootRequests.getPost(SdkConfig.getLounge().getLoungeId(), article.getArticleId(),
                    PostResponseListener.create(this), ErrorListener.create(this));
        }
    }

    void onBoardsLoaded(MootResponses.MootBoards boards) {
        for (Board b : boards.data) {
            if (b.getBoardNo() == article.getMenuId()) {
                onBoardSelected(b);
            }
        }
    }

    /** The post to edit: its title, text and photos fill the screen. */
    void onPostResponse(MootResponses.MootBoardPostResponse response) {
        Post post = response.data;
        article.setSubject(post.getTitle());
        StringBuilder text = new StringBuilder();
        for (Post.Content content : post.getContents()) {
            if (content.getContentType() == Post.Content.ContentType.TEXT) {
                // Text blocks are joined with one newline between them, with none before the
                // first: blocks "a" and "b" give "a\nb".
                text.append(text.length() > 0 ? "\n" : "").append(((Post.Content.Text) content.getContent()).getText());
            } else if (content.getContentType() == Post.Content.ContentType.PHOTO) {
                // Appended as remote URLs, which a later lounge save sends back unchanged instead
                // of uploading them again.
                article.getAttachments().add(new ImageAttachment(Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl())));
            }
        }
        article.setContent(text.toString());
        view.showArticle();
    }

    /**
     * Narrows the board number to int to store it as the article's menu id; the board itself is
     * kept for the lounge save.
     */
    void onBoardSelected(Board board) {
        this.board = board;
        article.setMenuId((int) board.getBoardNo());
        boardName.setText(board.getBoardName());
    }

    void onMenuSelected(Menu menu) {
        article.setMenuId(menu.getMenuId());
        boardName.setText(menu.getMenuName());
    }

    void onError(PlugError error) {
        view.showMessage(error.errorMessage);
    }

    /**
     * Uses the SdkConfig context, so an error can be shown without this screen's view.
     */
    static void reportError(PlugError error) {
        Toast.makeText(SdkConfig.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
    }

    void cancel(View button) {
        view.discard();
    }

    void save(View button) {
        article.setSubject(view.getSubject());
        article.setContent(view.getContent());
        // Both the subject and the text are required and are checked after trimming, so a subject
        // of only spaces is refused here.
        if (TextUtils.isEmpty(article.getSubject()) || TextUtils.isEmpty(article.getContent())) {
            view.showMessage(SdkConfig.getString(R.string.plug_write_empty));
            return;
        }
        if (SdkConfig.isCafe()) {
            saveToCafe();
            return;
        }
        // Stays null until reload's board list has a match or the user has picked a board.
        if (board == null) {
            view.showMessage(SdkConfig.getString(R.string.plug_write_no_board));
            return;
        }
        Post post = new Post();
        post.setLoungeNo(board.getLoungeNo());
        post.setBoardNo(board.getBoardNo());
        // Only an edit carries the post number; a new post has none.
        if (isEdit) {
            post.setPostNo(article.getArticleId());
        }
        post.setTitle(article.getSubject());
        List<Post.Content> contents = new ArrayList<>();
        // The text comes first as a single block, then one block per image in list order; videos
        // are not part of a lounge post.
        contents.add(new Post.Content<>(Post.Content.ContentType.TEXT, new Post.Content.Text(article.getContent())));
        // Photos still on the device are uploaded first; their place in the post gets the URL.
        Map<String, Post.Content.Photo> newPhotos = new LinkedHashMap<>();
        for (Attachment attachment : article.getAttachments()) {
            if (attachment instanceof ImageAttachment) {
                Uri uri = attachment.uri;
                boolean local = "file".equals(uri.getScheme());
                Post.Content.Photo photo = new Post.Content.Photo(local ? uri.getPath() : uri.toString());
                contents.add(new Post.Content<>(Post.Content.ContentType.PHOTO, photo));
                if (local) {
                    newPhotos.put(uri.getPath(), photo);
                }
            }
        }
        post.setContents(contents);
        PhotoStepData data = new PhotoStepData(post, newPhotos);
        data.setNewPost(!isEdit);
        // From here the service handles the photo uploads and the posting, and the screen closes
        // without waiting for the result.
        MootStepwiseTaskService.start(view.getContext(), data);
        view.close();
    }

    /** The article goes to the cafe's menu with its uploaded videos first, then each image goes to the article. */
    private void saveToCafe() {
        // A menu id of 0 or less means that no menu was found or picked.
        if (article.getMenuId() <= 0) {
            view.showMessage(SdkConfig.getString(R.string.plug_write_no_board));
            return;
        }
        final List<File> images = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        for (Attachment attachment : article.getAttachments()) {
            // Only images on the device are uploaded to the cafe article; images given as URLs are
            // not part of this save.
            if (attachment instanceof ImageAttachment && "file".equals(attachment.uri.getScheme())) {
                images.add(new File(attachment.uri.getPath()));
            } else if (attachment instanceof VideoAttachment) {
                videos.add(((VideoAttachment) attachment).vid);
            }
        }
        // Video ids are sent joined by commas, so ids v1 and v2 become "v1,v2".
        CafeArticleRequests.create(article.getMenuId(), article.getSubject(), article.getContent(), TextUtils.join(",", videos))
                .execute(view.getContext(), new RequestListener<CafeArticleRequests.SavedArticle>() {
                    @Override
                    public void onSuccess(@NonNull CafeArticleRequests.SavedArticle saved) {
                        // Images are added only once the article exists, since each image request
                        // is sent to its id.
                        addPhotos(saved, images, 0);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        view.showMessage(error.errorMessage);
                    }
                });
    }

    /** Adds the images to the saved article one after another, then announces the article and closes. */
    private void addPhotos(CafeArticleRequests.SavedArticle saved, List<File> images, int index) {
        // Reaching the end posts an ArticleEvent for the article and closes; with no images this
        // happens right after the article is saved.
        if (index >= images.size()) {
            CafeBusRegistrar.post(new ArticleEvent(saved.articleId));
            view.close();
            return;
        }
        // Each image waits for the one before it, so they are added in list order.
        CafeArticleRequests.addPhoto(saved.articleId, images.get(index))
                .execute(SdkConfig.getContext(), new RequestListener<CafeArticleRequests.SavedArticle>() {
                    @Override
                    public void onSuccess(@NonNull CafeArticleRequests.SavedArticle response) {
                        addPhotos(saved, images, index + 1);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        reportError(error);
                        // A failed image skips the rest by jumping the index to the end, which
                        // still announces the article and closes the screen.
                        addPhotos(saved, images, images.size());
                    }
                });
    }
}
