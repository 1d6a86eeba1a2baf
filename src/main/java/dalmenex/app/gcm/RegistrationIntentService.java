/*
 * Fetches the GCM token for the configured sender ID on the IntentService worker thread. It
 * reports the token to the server through APIService when needed, stores it in the session, and
 * subscribes it to the global and dalmenex topics. Any exception at any step is passed to
 * reportException, and the steps after it are skipped.
 */
package dalmenex.app.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import dalmenex.app.R;
import dalmenex.app.app.MyApplication;
import dalmenex.app.service.APIService;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private static final String[] TOPICS = {"global", "dalmenex"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                "GCM", null);

            // This comparison must run before setGcmToken below; otherwise the stored token would
            // always equal the new one and the server would never learn of a change. Example: the
            // stored token is A, the fetched token is B and an account exists, so B is sent to the
            // server and then stored.
            if (MyApplication.getInstance().getLoginManager().hasAccount()
                && !MyApplication.getInstance().getSession().getGcmToken().equals(token)) {
                // send the new token to the server when logged in and the token changed
                Intent intentService = new Intent(this, APIService.class);
                intentService.setAction("dalmenex.app.service.action.registergcm");
                intentService.putExtra("dalmenex.app.service.extra.token", token);
                startService(intentService);
            }

            // store the token locally
            MyApplication.getInstance().getSession().setGcmToken(token);

            // Subscribe to topic channels
            subscribeTopics(token);

        } catch (Exception e) {
            MyApplication.getInstance().reportException(e);
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     */
    private void subscribeTopics(String token) {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
