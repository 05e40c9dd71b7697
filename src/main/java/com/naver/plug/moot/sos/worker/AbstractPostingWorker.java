/*
 * A base AsyncTask for one step of a post upload. It holds the service that receives step results,
 * the Step this worker handles, and the step data for the current run. Subclasses set stepData in
 * validateStatus, which has to run before execute or cancel because both read it. cancel marks the
 * data CANCEL and then calls the subclass's stopWork.
 */
package com.naver.plug.moot.sos.worker;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;

abstract public class AbstractPostingWorker extends AsyncTask<StepBaseData, Void, StepBaseData> {

    private static final Logger LOG = Logger.getLogger("AbstractPostingWorker");
    protected final Step        step;
    @SuppressLint("StaticFieldLeak")
    protected MootStepwiseTaskService service;
    protected StepBaseData stepData;

    AbstractPostingWorker(MootStepwiseTaskService service, Step step) {
        this.service = service;
        this.step = step;
    }

    abstract protected void stopWork();

    private void reportFailure(StepBaseData data, String message) {
        service.onStepError(data, message);
        LOG.debug(":::PostingWorker : handleError -> %s -> %s (%s)", data.getId(), data.step, message);
    }

    /**
     * A null exception gives an empty message; PhotoWorker's failure paths always pass null.
     */
    void handleError(StepBaseData data, Exception e) {
        String errorMessage = "";
        if (e != null) {
            errorMessage = e.getMessage();
        }

        reportFailure(data, errorMessage);
    }

    abstract public boolean validateStatus(StepBaseData data);

    /**
     * This is separate from AsyncTask.cancel(boolean) and does not interrupt the background task
     * itself.
     */
    public void cancel() {
        LOG.debug(":::PostingWorker : cancel -> %s -> %s", stepData.getId(), stepData.step);

        // With the step set to CANCEL, the validateStatus of both workers rejects this data on
        // later runs.
        stepData.step = Step.CANCEL;
        stopWork();
    }
}
