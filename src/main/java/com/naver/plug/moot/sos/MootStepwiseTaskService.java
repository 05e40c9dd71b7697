/*
 * Runs each posting job as a chain of steps. start stores the job in a static map and sends its id
 * in an intent. onStartCommand looks the job up and runStep walks the steps, starting the first
 * worker that accepts the data. Workers report back through onStepProgress, onStepCompleted,
 * onStepError or onPostingCompleted, and these either re-enter runStep or finish the job. The
 * service stops itself once the map holds no more jobs.
 */
package com.naver.plug.moot.sos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.StepBaseData;
import com.naver.plug.moot.sos.worker.AbstractPostingWorker;
import com.naver.plug.moot.sos.worker.ApiCallWorker;
import com.naver.plug.moot.sos.worker.PhotoWorker;
import com.naver.plug.moot.sos.worker.VideoWorker;
import com.naver.plug.ui.article.write.board.WriteEvents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a post's steps in the background, one worker at a time: photo upload, video upload, then
 * the create or update call. A step whose worker refuses the data (nothing to upload) is skipped.
 */
public class MootStepwiseTaskService extends Service {

    private static final Logger LOG = Logger.getLogger("MootStepwiseTaskService");
    private static final String EXTRA_STEP_ID = "com.naver.glink.STEP_ID";

    /**
     * Holds the jobs that are queued or running, keyed by id. The map is static, so the intent
     * only has to carry the id. finish stops the service only when this map is empty, so one job
     * ending never stops another.
     */
    private static final Map<String, StepBaseData> JOBS = new ConcurrentHashMap<>();

    public static void start(Context context, StepBaseData data) {
        // The job is stored before the intent is sent, so onStartCommand can always find it by id.
        JOBS.put(data.getId(), data);
        context.startService(new Intent(context, MootStepwiseTaskService.class).putExtra(EXTRA_STEP_ID, data.getId()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an id already removed by finish, is ignored.
        StepBaseData data = intent == null ? null : JOBS.get(intent.getStringExtra(EXTRA_STEP_ID));
        if (data != null) {
            runStep(data);
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it. The
        // jobs live only in memory, so they would be gone by then anyway.
        return START_NOT_STICKY;
    }

    private void runStep(StepBaseData data) {
        // Starts from the job's current step. The first worker that accepts the data runs, and
        // this call returns; the worker's callbacks continue the chain later. Example: a
        // PhotoStepData with photos runs PhotoWorker. On completion VideoWorker refuses it because
        // it is not a VideoStepData, so the step is skipped and ApiCallWorker runs.
        while (data.step != Step.DONE && data.step != Step.CANCEL) {
            AbstractPostingWorker worker = createWorker(data.step);
            if (worker.validateStatus(data)) {
                worker.execute(data);
                return;
            }
            // API_CALL is the last real step, so a refusal here leaves nothing to send. The job
            // ends as an error, not as DONE.
            if (data.step == Step.API_CALL) {
                onStepError(data, "nothing to post");
                return;
            }
            // This relies on Step's declared order: PHOTO_UPLOAD, then VIDEO_UPLOAD, then
            // API_CALL.
            data.step = Step.values()[data.step.ordinal() + 1];
        }
        // Reached only when the step is already DONE or CANCEL.
        finish(data);
    }

    /**
     * Every call builds a fresh worker. runStep's loop never passes DONE or CANCEL, so the default
     * branch only ever serves API_CALL.
     */
    private AbstractPostingWorker createWorker(Step step) {
        switch (step) {
            case PHOTO_UPLOAD:
                return new PhotoWorker(this);
            case VIDEO_UPLOAD:
                return new VideoWorker(this);
            default:
                return new ApiCallWorker(this);
        }
    }

    public void onStepProgress(StepBaseData data, int progress, int done, int total) {
        // Only logs. progress is a percent for the whole step, and done/total count the items.
        LOG.debug("%s %s %d%% (%d/%d)", data.getId(), data.step, progress, done, total);
    }

    public void onStepCompleted(StepBaseData data) {
        LOG.debug("%s %s completed", data.getId(), data.step);
        // Advancing past API_CALL yields DONE, and runStep then finishes the job.
        data.step = Step.values()[data.step.ordinal() + 1];
        runStep(data);
    }

    public void onStepError(StepBaseData data, String message) {
        LOG.error("%s %s failed: %s", data.getId(), data.step, message);
        // The step is set to CANCEL first, so a worker checking the step later refuses the job.
        data.step = Step.CANCEL;
        // A null or empty message falls back to the generic network error text.
        Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.network_error) : message, Toast.LENGTH_SHORT).show();
        finish(data);
    }

    public void onPostingCompleted(StepBaseData data) {
        if (data instanceof PostingStepData) {
            // Only posting jobs carry a post. Its board number is narrowed to int for the event.
            CafeBusRegistrar.post(new WriteEvents.WriteFinishedEvent((int) ((PostingStepData) data).getPost().getBoardNo()));
        }
        finish(data);
    }

    /**
     * Removing an id that is already gone does nothing. stopSelf runs only when no other job
     * remains.
     */
    private void finish(StepBaseData data) {
        JOBS.remove(data.getId());
        if (JOBS.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is driven only through start.
        return null;
    }
}
