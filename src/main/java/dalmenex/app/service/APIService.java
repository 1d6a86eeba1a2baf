/*
 * Runs API requests on the IntentService worker thread, one intent at a time. onHandleIntent picks
 * one of three requests by the intent's action string, reads that action's extra and hands it to a
 * private method. Each private method builds the request, sets this service as its callback and
 * sends it. The four callback methods are empty, so no result reaches the component that sent the
 * intent. A null intent, or an unknown action, is ignored.
 */
package dalmenex.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.VolleyError;

import dalmenex.app.api.ApiRequest;
import dalmenex.app.api.RegisterGcmRequest;
import dalmenex.app.api.RegisterRequest;
import dalmenex.app.api.UpdateTaskRequest;
import dalmenex.app.data.model.OfferTask;

public class APIService extends IntentService implements ApiRequest.Callback {

    /**
     * Each field holds only the most recent request of its kind; the next intent with the same
     * action replaces it.
     */
    RegisterGcmRequest gcmTokenTask;
    RegisterRequest registerTask;
    UpdateTaskRequest updateTaskJob;

    public APIService() {
        super("APIService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("dalmenex.app.service.action.updatetask".equals(action)) {
                // The extra must be a Serializable OfferTask; AppUsageService.sendTaskUpdate
                // stores the task under this same key.
                OfferTask task = (OfferTask) intent.getSerializableExtra("dalmenex.app.service.extra.task");
                updateTask(task);
            } else if ("dalmenex.app.service.action.registergcm".equals(action)) {
                final String token = intent.getStringExtra("dalmenex.app.service.extra.token");
                registerGcm(token);
            } else if ("dalmenex.app.service.action.register".equals(action)) {
                final String verificationCode = intent.getStringExtra("dalmenex.app.service.extra.verificationcode");
                register(verificationCode);
            }
        }
    }

    private void registerGcm(String token) {
        gcmTokenTask = new RegisterGcmRequest(token);
        gcmTokenTask.setCallback(this);
        gcmTokenTask.send();
    }

    private void register(String verificationCode) {
        registerTask = new RegisterRequest(this, verificationCode);
        registerTask.setCallback(this);
        registerTask.send();
    }

    private void updateTask(OfferTask task) {
        updateTaskJob = new UpdateTaskRequest(this, task);
        updateTaskJob.setCallback(this);
        updateTaskJob.send();
    }

    /**
     * Outcomes of all three request types arrive in these four methods and are dropped here.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(String code) {

    }

    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onResult(Object result) {

    }
}
