/*
 * The posting step that sends the post through MootRequests. It issues an update when the post
 * already has a post number and a create otherwise. validateStatus must run first to pick the
 * data, and doInBackground builds the request. Outcomes arrive in callbacks: success marks the
 * data DONE, copies the server's post key into the post and calls onPostingCompleted, while
 * failure calls onStepError.
 */
package com.naver.plug.moot.sos.worker;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoStepData;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

public class ApiCallWorker extends AbstractPostingWorker {

    private static final Logger LOG = Logger.getLogger("ApiCallWorker");

    private ApiRequest<MootResponses.MootPostingResult>  apiRequest;
    private PostingStepData                                postingData;

    public ApiCallWorker(MootStepwiseTaskService service) {
        super(service, Step.API_CALL);
    }

    private void onApiError(PlugError error) {
        LOG.debug("========= error : %s", error.errorMessage);
        // Only the error message is forwarded; the step value is left as it was.
        service.onStepError(stepData, error.errorMessage);
    }

    private void onApiSuccess(MootResponses.MootPostingResult response, boolean isNew) {
        LOG.debug("response");
        // DONE is set before the service is told, so a later validateStatus on this data returns
        // false.
        stepData.step = Step.DONE;

        if (stepData instanceof PostingStepData) {
            // Without response data the post keeps its existing numbers, but the newPost flag is
            // still recorded.
            if (response != null && response.data != null) {
                ((PostingStepData) stepData).getPost().setBoardNo(response.data.getPostKey().getBoardNo());
                ((PostingStepData) stepData).getPost().setPostNo(response.data.getPostKey().getPostNo());
                ((PostingStepData) stepData).getPost().setLoungeNo(response.data.getPostKey().getLoungeNo());
            }
            ((PostingStepData) stepData).setNewPost(isNew);
        }

        service.onPostingCompleted(stepData);
    }

    protected StepBaseData runApiCall(StepBaseData... params) {
        LOG.debug(":::PostingWorker : ApiCallWorker start -> %s (phase:%s)", stepData.getId(), stepData.step.name());

        final Post post = postingData.getPost();

        // The request is built once per worker; running the same worker again builds nothing new.
        if (apiRequest == null) {
            // A post number of 0 means the post has not been created yet. For example, postNo 0
            // goes to createPost and reports isNew true, while postNo 512 goes to updatePost with
            // isNew false.
            if (post.getPostNo() != 0) {
                apiRequest = MootRequests.updatePost(post.getLoungeNo(), post.getBoardNo(),
                        post.getPostNo(), post,
                        error -> onApiError(error),
                        result -> onApiSuccess(result, false));

            } else {
                apiRequest = MootRequests.createPost(post.getLoungeNo(), post.getBoardNo(), post,
                        error -> onApiError(error),
                        result -> onApiSuccess(result, true));

            }

        }

        LOG.debug(":::PostingWorker : ApiCallWorker run thread -> %s", stepData.getId());

        return stepData;
    }

    @Override
    public void stopWork() {
    }

    @Override
    public boolean validateStatus(StepBaseData data) {
        LOG.debug(":::PostingWorker : ApiCallWorker valifyStatus");

        stepData = data;
        if (stepData == null) return false;

        if (stepData.step == Step.CANCEL || stepData.step == Step.DONE) {
            return false;
        }

        // Accepts any PostingStepData, with or without photos (PhotoStepData is one).
        if ((stepData instanceof PostingStepData)) {
            postingData = (PostingStepData) stepData;
            return true;
        }
        return false;
    }

    @Override
    protected StepBaseData doInBackground(StepBaseData... data) {
        // Runs on the AsyncTask background thread. It returns the same data object, not the API
        // outcome, which arrives later through the callbacks.
        return runApiCall(data);
    }
}
