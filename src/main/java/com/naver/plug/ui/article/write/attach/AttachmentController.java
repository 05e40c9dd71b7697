/*
 * Keeps the write screen's attachment list and its thumbnail strip in step. Images go through
 * ImageResizeTask; handleUri adds a newly prepared image, and applyResizedImage swaps in the
 * prepared file of an image already listed. A video is turned into a file on a worker thread, then
 * uploaded through ChunkedUploader after SdkConfig.post, and it joins the list only on completion.
 * Every change to the list is followed by refresh, which rebuilds all thumbnails, and the
 * uploading counter makes only the first of several queued uploads start the queue.
 */
package com.naver.plug.ui.article.write.attach;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.requests.UploadRequests;

import com.naver.plug.cafe.ui.article.ArticleContent;
import com.naver.plug.cafe.ui.articledetail.holder.AttachmentHolder;
import com.naver.plug.cafe.ui.mediaviewer.ArticleMediaViewer;
import com.naver.plug.cafe.ui.write.ChunkedUploader;
import com.naver.plug.cafe.ui.write.ImageResizeTask;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.util.List;

/**
 * The write screen's attachments: a picked image is prepared (resized, GIFs kept) and a cafe's
 * video uploaded before it joins the list; each attachment shows as a thumbnail, a tap opens the
 * viewer, a long tap removes it.
 */
public class AttachmentController implements ArticleContent {
    private final Context context;
    private final List<Attachment> attachments;
    private final ViewGroup container;
    /**
     * Uploads enqueued and not yet completed or failed. For example, with two videos picked
     * quickly the first sees 0 and runs the queue, and the second sees 1 and waits its turn.
     */
    private int uploading;

    public AttachmentController(Context context, List<Attachment> attachments, ViewGroup container) {
        this.context = context;
        this.attachments = attachments;
        this.container = container;
        // Starts choosing the upload server as soon as the screen opens, and only for a cafe whose
        // uploads need the video API.
        if (SdkConfig.isCafe() && UploadRequests.needsVideoApi()) {
            ChunkedUploader.selectUploadServer(context);
        }
        // Images given with the article are prepared like picked ones, each in its place.
        for (Attachment attachment : attachments) {
            // Only images on the device (file scheme) are prepared; images given as URLs stay as
            // they are.
            if (attachment instanceof ImageAttachment && "file".equals(attachment.uri.getScheme())) {
                ImageResizeTask.resizeImage(context, attachment.uri,
                        AttachmentUriCallback.create(this, (ImageAttachment) attachment, attachments));
            }
        }
        // Builds the first thumbnails on a later turn of the container's message queue rather than
        // inside the constructor.
        container.post(RefreshRunnable.create(this));
    }

    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /** Adds a picked image once it is prepared. */
    public void addImage(Uri image) {
        ImageResizeTask.resizeImage(context, image, UriCallback.create(this));
    }

    /**
     * Uploads a picked video in chunks to the cafe's upload server; it joins the attachments once the
     * upload completes. Uploads run one after another.
     */
    public void addVideo(final Uri video) {
        // Reading a content URI into a file can take a while, so it runs off the calling thread;
        // the file then goes to uploadVideo through SdkConfig.post.
        new Thread(() -> {
            final File file = toFile(video);
            SdkConfig.post(() -> uploadVideo(file));
        }).start();
    }

    private void uploadVideo(File file) {
        final ChunkedUploader uploader = ChunkedUploader.newInstance();
        uploader.setListener(new ChunkedUploader.UploadProgressListener() {
            @Override
            public void onChunkProgress(int currentChunk, int totalChunk) {
            }

            @Override
            public void onComplete(Response response, Request request) {
                // A completed upload's thumbnail URL becomes the attachment's uri, and its vid is
                // the id a cafe save sends with the article.
                uploading--;
                UploadRequests.CompleteResponse uploaded = (UploadRequests.CompleteResponse) response;
                VideoAttachment attachment = new VideoAttachment(Uri.parse(uploaded.thumbnail));
                attachment.vid = uploaded.vid;
                attachments.add(attachment);
                refresh();
            }

            @Override
            public void onError(Response response, PlugError rootError, Request request) {
                uploading--;
                Toast.makeText(context, rootError != null ? rootError.errorMessage : context.getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
                // A failed upload does not start the next one by itself.
                ChunkedUploader.runNextQueued(context);
            }
        });
        // Once the upload's create request succeeds, the same uploader starts sending chunks for
        // the returned upload id.
        Request queued = uploader.enqueue(context, file, new RequestListener<UploadRequests.CreateUploadResponse>() {
            @Override
            public void onSuccess(@NonNull UploadRequests.CreateUploadResponse response) {
                uploader.start(context, response.uploadId);
            }
        });
        if (queued == null) {
            // The upload server is chosen first (or the file is gone): the pick is to be tried again.
            Toast.makeText(context, R.string.plug_write_video_retry, Toast.LENGTH_SHORT).show();
        } else if (uploading++ == 0) {
            ChunkedUploader.runNextQueued(context);
        }
    }

    /** A file of the picked video: itself, or a copy of what the picker handed over. */
    private File toFile(Uri video) {
        // A file URI is used in place; anything else, such as a content URI from the picker, is
        // copied into the cache directory under a time-stamped name.
        if ("file".equals(video.getScheme())) {
            return new File(video.getPath());
        }
        File copy = new File(context.getCacheDir(), "write_video_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(video);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            // Copies in 64 KiB blocks until read reports the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            // A failed or partial copy is deleted.
            copy.delete();
        }
        return copy;
    }

    void handleUri(Uri uri) {
        attachments.add(new ImageAttachment(uri));
        refresh();
    }

    /**
     * The attachments given are the list the image belonged to when resizing began; contains
     * checks that the same attachment is still in it.
     */
    void applyResizedImage(ImageAttachment attachment, List attachments, Uri uri) {
        // The attachment may have been removed while its image was prepared.
        if (attachments.contains(attachment)) {
            attachment.uri = uri;
            refresh();
        }
    }

    /** Shows one thumbnail per attachment. */
    public void refresh() {
        // Frees the old thumbnails' images before their rows are thrown away.
        release();
        container.removeAllViews();
        int size = ViewUtils.dpToPx(72);
        for (final Attachment attachment : attachments) {
            FrameLayout row = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new FrameLayout.LayoutParams(size, size));
            new AttachmentHolder(row, image).bind(attachment);
            // Both listeners capture this row's attachment object, so a long tap removes exactly
            // that item even after other rows have gone.
            row.setOnClickListener(v -> ArticleMediaViewer.showAttachment(this, attachment));
            row.setOnLongClickListener(v -> {
                // Removing and rebuilding every row keeps the strip matching the list.
                attachments.remove(attachment);
                refresh();
                return true;
            });
            container.addView(row);
        }
    }

    /** Lets go of the thumbnails' images. */
    public void release() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Rows without an AttachmentHolder tag have nothing to free and are skipped.
            if (row.getTag() instanceof AttachmentHolder) {
                ((AttachmentHolder) row.getTag()).release();
            }
        }
    }
}
