/*
 * When the Instance ID token is refreshed, starts RegistrationIntentService. That service fetches
 * the new token, sends it to the server while an account exists and the token changed, and renews
 * the topic subscriptions.
 */
package dalmenex.app.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token through the registration service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
