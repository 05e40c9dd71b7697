/*
 * Runs the VIDEO_UPLOAD step. validateStatus accepts only a VideoStepData with videos.
 * doInBackground then requests one upload key per video, and each key's success callback starts
 * that video's upload with a VideoListener. The listeners share completedCount and totalCount to
 * report overall progress and to complete the step once. The first failure cancels the pending key
 * requests and ends the job through the service.
 */
package com.naver.plug.moot.sos.worker;

import com.campmobile.core.sos.library.task.listener.UploadCancelListener;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.entity.VideoStepData;
import com.naver.plug.moot.sos.worker.listener.VideoUploadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Uploads the videos of a step through the upload library, each under its own upload key, and puts
 * each uploaded video's id into the post.
 */
public class VideoWorker extends AbstractPostingWorker implements UploadCancelListener {

    private static final Logger LOG = Logger.getLogger("VideoWorker");

    /**
     * Keeps the key requests made in doInBackground, so stopWork can cancel any that are still
     * pending.
     */
    private final List<ApiRequest<?>> keyRequests = new ArrayList<>();
    private VideoStepData videoData;
    private int totalCount;
    private int completedCount;
    /**
     * The field is volatile so a value set on one callback thread is seen on the others. Once it
     * is true, later failures and the final completion are ignored.
     */
    private volatile boolean canceled;

    public VideoWorker(MootStepwiseTaskService service) {
        super(service, Step.VIDEO_UPLOAD);
    }

    @Override
    public boolean validateStatus(StepBaseData data) {
        // stepData is stored even when the data is refused, so it always points at the current
        // job.
        stepData = data;
        if (!(data instanceof VideoStepData) || data.step == Step.CANCEL) {
            return false;
        }
        videoData = (VideoStepData) data;
        // A null or empty map gives 0, and the service then skips this step.
        totalCount = videoData.getVideos() == null ? 0 : videoData.getVideos().size();
        return totalCount > 0;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... data) {
        LOG.debug(":::PostingWorker : VideoWorker start -> %s (%d videos)", stepData.getId(), totalCount);
        // Only the upload keys are requested here. Each video's upload starts from its own key's
        // success callback.
        for (Map.Entry<String, Post.Content.Video> entry : videoData.getVideos().entrySet()) {
            // The map key is the local file path. The upload call takes a list, which here always
            // holds exactly one file.
            final ArrayList<String> files = new ArrayList<>(Collections.singletonList(entry.getKey()));
            final Post.Content.Video video = entry.getValue();
            keyRequests.add(MootRequests.getVideoUploadKey(error -> onFailed(error.errorMessage),
                    response -> UploadHelper.uploadVideos(PlugCore.getUserId(), response.data.getVideoKey(),
                            response.data.getAuthToken(), files, new VideoListener(video), this)));
        }
        // Returns at once. The step ends later through onStepCompleted or onStepError, called from
        // the callbacks.
        return stepData;
    }

    private void onFailed(String message) {
        // The first failure cancels the remaining work and reports once. Later failures find
        // canceled set and are dropped.
        if (!canceled) {
            stopWork();
            service.onStepError(stepData, message);
        }
    }

    @Override
    protected void stopWork() {
        canceled = true;
        for (ApiRequest<?> request : keyRequests) {
            request.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    private final class VideoListener implements VideoUploadListener {
        private final Post.Content.Video video;

        VideoListener(Post.Content.Video video) {
            this.video = video;
        }

        @Override
        public void onVideoProgress(int index, int percent) {
            // Each finished video counts as 100, plus the current video's percent, divided by the
            // total. Example: with 3 videos, 1 done and the current one at 50, the result is (100
            // + 50) / 3 = 50.
            service.onStepProgress(stepData, (completedCount * 100 + percent) / totalCount, completedCount, totalCount);
        }

        @Override
        public void onVideoUploaded(int index, String videoId) {
            // The id is written into the post's Video object, which the API call step later sends.
            video.setVideoId(videoId);
            completedCount++;
            // The step completes once every video has an id, unless a failure has already canceled
            // the work.
            if (completedCount == totalCount && !canceled) {
                service.onStepCompleted(stepData);
            }
        }

        @Override
        public void onVideoFailed(int index, String message) {
            onFailed(message);
        }
    }
}
