/*
 * Posts the task's row id and used time to "updatetask". Both values are read when send builds the
 * body, so the task's used time must be current before send is called.
 */
package dalmenex.app.api;

import android.content.Context;

import dalmenex.app.data.model.OfferTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a task's used time; the server credits the task once it reaches its use time.
 */
public class UpdateTaskRequest extends ApiRequest {

    private final OfferTask task;

    public UpdateTaskRequest(Context context, OfferTask task) {
        super("updatetask");
        this.task = task;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        return new JSONObject().put("task_id", task.getRowId()).put("used_time", task.getUsedTime());
    }
}
