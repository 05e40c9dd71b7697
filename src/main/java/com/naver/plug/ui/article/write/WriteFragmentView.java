/*
 * Shows the write screen and holds its inputs. newInstance inflates the layout, copies the
 * article's subject and text into the inputs, and hands the attachment strip to an
 * AttachmentController and the board, save and cancel buttons to a BoardController. Picking media
 * starts MediaPickActivity, whose result comes back on the bus to onMediaPicked while the view is
 * attached, and images and videos then go to the attachment controller. The board controller reads
 * the trimmed inputs through getSubject and getContent and ends the screen with close or discard.
 */
package com.naver.plug.ui.article.write;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.write.ChunkedUploader;
import com.naver.plug.cafe.ui.write.ImageResizeTask;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.ui.article.write.attach.AttachmentController;
import com.naver.plug.ui.article.write.attach.MediaPickActivity;
import com.naver.plug.ui.article.write.board.BoardController;
import com.naver.plug.ui.base.FragmentView;
import com.squareup.otto.Subscribe;

/**
 * The write screen: a subject, a text and attachments, saved to the board chosen (a lounge's board
 * or the cafe's menu).
 */
public class WriteFragmentView extends FragmentView {
    /**
     * Shared with both controllers, which read it and change it; the inputs are copied into it
     * only on save.
     */
    private WritingArticle article;
    private EditText subject;
    private EditText content;
    private AttachmentController attachmentController;
    private BoardController boardController;

    /**
     * This constructor leaves every field unset; newInstance is what inflates and wires the
     * screen.
     */
    public WriteFragmentView(Context context) {
        super(context);
    }

    /**
     * Views are looked up before the controllers are built, since both work on views of this
     * inflated layout.
     */
    public static WriteFragmentView newInstance(Context context, WritingArticle article, boolean isEdit, boolean canChangeBoardId) {
        WriteFragmentView view = new WriteFragmentView(context);
        view.article = article;
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_write, view, true);
        view.subject = view.findViewById(R.id.write_subject);
        view.content = view.findViewById(R.id.write_content);
        view.subject.setText(article.getSubject());
        view.content.setText(article.getContent());
        view.attachmentController = new AttachmentController(context, article.getAttachments(), view.findViewById(R.id.write_attachments));
        view.findViewById(R.id.write_attach_image).setOnClickListener(v -> MediaPickActivity.start(context, "image/*"));
        // A cafe's videos go to its upload server in chunks; a lounge takes photos only here.
        view.findViewById(R.id.write_attach_video).setVisibility(SdkConfig.isCafe() ? VISIBLE : GONE);
        view.findViewById(R.id.write_attach_video).setOnClickListener(v -> MediaPickActivity.start(context, "video/*"));
        view.boardController = new BoardController(view, article, isEdit, canChangeBoardId);
        return view;
    }

    public String getSubject() {
        // Trimmed, so an input of only spaces counts as empty when saving.
        return subject.getText().toString().trim();
    }

    public String getContent() {
        return content.getText().toString().trim();
    }

    /** Fills the screen with the article's text, e.g. once the post to edit is loaded. */
    public void showArticle() {
        subject.setText(article.getSubject());
        content.setText(article.getContent());
        attachmentController.refresh();
    }

    /** An image picked for the article. */
    public void addImage(Uri image) {
        attachmentController.addImage(image);
    }

    /** A video picked for the article: it joins once it is uploaded. */
    public void addVideo(Uri video) {
        attachmentController.addVideo(video);
    }

    /**
     * Reaches this view only between attach and detach, while it is registered on the bus.
     */
    @Subscribe
    public void onMediaPicked(MediaPickActivity.MediaPickedEvent event) {
        if (event.video) {
            addVideo(event.uri);
        } else {
            addImage(event.uri);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and unregistered on detach, so a closed screen no longer takes
        // picked media.
        CafeBusRegistrar.register(this);
    }

    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void close() {
        PlugFragmentManager.getInstance().popBackStack();
    }

    /** Closes the screen without saving: the images prepared and the videos queued for it are no longer needed. */
    public void discard() {
        // The back stack is popped first; the queued uploads are cancelled and the temporary
        // resized images removed afterwards.
        close();
        ChunkedUploader.cancelAll();
        ImageResizeTask.cleanTempFilesInBackground(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        CafeBusRegistrar.unregister(this);
        // Frees the thumbnails' images once the screen is off the window.
        attachmentController.release();
        super.onDetachedFromWindow();
    }
}
