/*
 * Uploads a post's new local photos. validateStatus filters the photo map and counts the files to
 * send, and onPreExecute creates the pending-request list. The background run then fetches an
 * upload key, after which each photo file is sent through PhotoUploadRequests. Each success
 * replaces the photo's local path with the returned URL and size and reports progress; once
 * completedCount reaches totalCount the service gets onStepCompleted. Failures report onStepError
 * with an empty message, and stopWork cancels pending uploads and clears the list, which also
 * makes a late key response abandon the run.
 */
package com.naver.plug.moot.sos.worker;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.cafe.api.requests.PhotoUploadRequests;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.PhotoMetadata;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoWorker extends AbstractPostingWorker {

    private static final Logger LOG = Logger.getLogger("PhotoWorker");

    private ApiRequest<MootResponses.MootPhotoUploadKeyResponse>  uploadKeyRequest;
    /**
     * Null means not yet started or already stopped. It is non-null from onPreExecute until
     * cancelRequests runs.
     */
    private List<Request<? extends Response>>       pendingRequests;
    /**
     * Set in validateStatus and compared with completedCount to decide when the step is complete.
     */
    private int                       totalCount           = 0;
    private int                       completedCount       = 0;
    MootResponses.MootPhotoUploadKeyResponse      uploadKey;

    private PhotoStepData photoData;

    public PhotoWorker(MootStepwiseTaskService service) {
        super(service, Step.PHOTO_UPLOAD);
    }

    final void uploadPhotos() {
        // Local copy of the key, shared by every upload in this pass.
        MootResponses.MootPhotoUploadKeyResponse uploadKey = this.uploadKey;

        // Walks the whole map, including photos that validateStatus did not count because they
        // were not new.
        Map<String, Post.Content.Photo> images = photoData.getPhotos();
        Iterator it = images.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Post.Content.Photo photo = (Post.Content.Photo) pair.getValue();

            File file = new File(photo.getImageUrl());

            // File.length returns 0 for a missing file as well as an empty one. Such photos are
            // logged and never sent, so they produce no callback.
            if(file.length() <= 0) {
                String message  = String.format("PhotoUploadWorker::Failure FileSize=0, %s", photo);
                LOG.error(message, new Throwable(message));

                continue;
            }

            Request<ConnectionResponse.PhotoUploadResponse> request = PhotoUploadRequests.uploadPhoto(uploadKey, file);
            request.execute(SdkConfig.getContext(), new RequestListener() {

                public void onPhotoUploaded(@NonNull ConnectionResponse.PhotoUploadResponse response) {
                    // For example, with totalCount 3 the second success reports 2*100/3 = 66
                    // percent.
                    completedCount++;
                    reportProgress();

                    photo.setImageUrl(response.url);
                    photo.setMetadata(new PhotoMetadata(response.width, response.height));

                    // Completion is checked after the photo is updated, so the service sees the
                    // final URLs and metadata.
                    if(totalCount == completedCount) {
                        service.onStepCompleted(stepData);
                    }
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // The error detail is dropped: handleError gets null, and the service receives
                    // an empty message.
                    handleError(stepData, null);
                }

                @Override
                public void onSuccess(@NonNull Response response) {
                    onPhotoUploaded((ConnectionResponse.PhotoUploadResponse) response);
                }

            });

            // Kept so that stopWork can cancel uploads still in flight.
            pendingRequests.add(request);
        }
    }

    private void reportProgress() {
        // Integer percent, truncated: 1 of 3 gives 33.
        int progress = completedCount * 100 / totalCount;
        service.onStepProgress(stepData, progress, completedCount, totalCount);
    }

    private void cancelRequests() {
        if (pendingRequests != null) {
            for (Request request: pendingRequests) {
                request.cancel();
            }
            // The null list is the stop signal checked when the upload key arrives.
            pendingRequests = null;
        }
    }

    protected  StepBaseData runPhotoUpload(StepBaseData... datas) {
        LOG.debug(":::PostingWorker : PhotoWorker start -> %s (phase:%s)", stepData.getId(),
                stepData.step.name());

        // If a key request already exists, this run starts nothing and only returns the data.
        if (uploadKeyRequest == null) {
            uploadKeyRequest = MootRequests.getPhotoUploadKey(
                    error -> handleError(stepData, null),
                    response -> {
                        uploadKey = response;
                        if (pendingRequests == null) {
                            // Work was stopped before the key arrived; a later run requests it again.
                            uploadKeyRequest = null;
                            return;
                        }
                        uploadPhotos();
                    });
        }

        // Returns at once; the uploads finish in callbacks after doInBackground has ended.
        return stepData;
    }

    @Override
    public void stopWork() {
        cancelRequests();
    }

    @Override
    public boolean validateStatus(StepBaseData data) {
        LOG.debug(":::PostingWorker : PhotoWorker valifyStatus");

        stepData = data;

        if(stepData == null) {
            return false;
        }

        if(!(stepData instanceof PhotoStepData)) {
            return false;
        }

        photoData = (PhotoStepData) stepData;
        Map<String, Post.Content.Photo> images = photoData.getPhotos();
        // An absent or empty photo map fails before the CANCEL check.
        if(images == null || images.size() < 1) {
            return false;
        }

        if (stepData.step == Step.CANCEL) {
            return false;
        }

        Iterator it = images.keySet().iterator();
        Post.Content.Photo photo;

        while (it.hasNext()) {
            String key = (String) it.next();
            photo = images.get(key);

            // Only new photos are checked and counted; the others stay in the map untouched.
            if(photo != null && photo.isNew()) {
                File file = new File(photo.getImageUrl());

                if(file.exists()) {
                    if(file.length() <= 0) {
                        String message  = String.format("PhotoWorker::FileSize = 0, %s", photo.getImageUrl());

                        LOG.error(message, new Throwable(message));

                        // Iterator.remove drops the entry from the map that getPhotos returned
                        // without breaking the iteration.
                        it.remove();
                        continue;
                    }

                    // For example, three new photos where one file is missing and one is empty
                    // give totalCount 1.
                    totalCount++;
                } else {
                    it.remove();
                }
            }
        }

        // If no new photo survives the checks, the step has nothing to upload and returns false.
        if(totalCount < 1) {
            return false;
        }

        return true;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... data) {
        return runPhotoUpload(data);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created on the UI thread before doInBackground, so the key callback can tell a running
        // upload from a stopped one.
        pendingRequests = new ArrayList<>();
    }
}
