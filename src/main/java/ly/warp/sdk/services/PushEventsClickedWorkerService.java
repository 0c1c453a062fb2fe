/*
 * Runs as WorkManager work: posts every queued event in one blocking request and deletes them only
 * when the answer has status 1. Any other outcome returns retry.
 */
package ly.warp.sdk.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONArray;
import org.json.JSONObject;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.utils.managers.WarplyManager;

/**
 * Sends the logged analytics events to the server and removes them once the server has them; asks
 * for a retry when it does not.
 */
public class PushEventsClickedWorkerService extends Worker {

    public PushEventsClickedWorkerService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Sets the context that postNow reads the base URL from, since no SDK screen may have set
        // it in this process.
        Warply.getInitializer(getApplicationContext()).init();
        WarplyDBHelper db = WarplyDBHelper.getInstance(getApplicationContext());
        JSONArray events = db.getEvents();
        if (events.length() == 0) {
            return Result.success();
        }

        // A one-element array lets the callback replace the result; postNow answers on this thread
        // before it returns, so result[0] is settled by the next return.
        Result[] result = {Result.retry()};
        WarplyManager.postNow("/events", events.toString(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                if (answer.optInt("status") == 1) {
                    // getEvents orders by id, so the last entry's id covers every event that was
                    // sent.
                    db.removeEvents(events.optJSONObject(events.length() - 1).optLong("id"));
                    result[0] = Result.success();
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        return result[0];
    }
}
