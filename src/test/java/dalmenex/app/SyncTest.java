/*
 * Robolectric tests of the sync path against the test server: a sync fills the content provider
 * and the session from the server's reply, a refused or unreachable request reports to its
 * callback, and the push-token services subscribe a new token to the global topic and upload it
 * only when signed in and changed. Each test sets up server users and session state first, then
 * drives services or requests and checks the stored result. Services queued by the code under test
 * are taken with nextService and run by hand in the order the chain needs.
 */
package dalmenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.gms.gcm.GcmPubSub;

import dalmenex.app.api.SyncInstalledRequest;
import dalmenex.app.app.AppConfig;
import dalmenex.app.data.AppContentProvider;
import dalmenex.app.data.TaskDao;
import dalmenex.app.gcm.MyInstanceIDListenerService;
import dalmenex.app.gcm.RegistrationIntentService;
import dalmenex.app.service.APIService;
import dalmenex.app.sync.SyncAdapter;
import dalmenex.app.sync.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SyncTest extends AppTestCase {

    /**
     * Counts every row the provider gives for the uri, with no projection, selection or sort;
     * try-with-resources closes the cursor even if getCount throws.
     */
    private int count(android.net.Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void syncFillsTheStoreAndSession() throws Exception {
        // A sync service has to return a binder from onBind, because the system binds to it to
        // reach the adapter.
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        signIn("9876543210");
        // These values are set on the server user before syncing, so the sync reply must carry
        // them back into the app's store and session.
        server.user("9876543210").walletAmount = 12.5f;
        server.user("9876543210").doneTasks.add(11L);
        // The flag lives in an array because a lambda can only capture effectively final locals,
        // yet it must change the flag.
        boolean[] told = {false};
        SyncAdapter.callback = () -> told[0] = true;

        sync();

        assertTrue(told[0]);
        // The row counts follow the offers and tasks in the server's data.
        assertEquals(2, count(AppContentProvider.OFFER_URI));
        assertEquals(4, count(AppContentProvider.TASK_URI));
        assertEquals(1, TaskDao.getInstance(app).getPendingTasks().size());
        // A delta of 0 demands an exact match, which holds here because 12.5 is exactly
        // representable as a float.
        assertEquals(12.5f, app.getSession().getWalletAmount(), 0);
        assertEquals(server.user("9876543210").referralCode, app.getSession().getReferralCode());
        assertTrue(app.getSession().getReferralMessage().startsWith("Earn"));
    }

    @Test
    public void refusalAndNetworkErrorReachTheCallback() {
        // The request is sent before any sign-in, so it carries no known token; the server's
        // refusal code reaches the callback as "failure unauthorized".
        Recorder refused = new Recorder();
        SyncInstalledRequest request = new SyncInstalledRequest(app);
        request.setCallback(refused);
        request.send();
        waitFor(() -> refused.outcome != null);
        assertEquals("failure unauthorized", refused.outcome);

        // With the server stopped, the same request cannot connect and Volley reports
        // NoConnectionError; neither failure stores any offers.
        server.stop();
        Recorder failed = new Recorder();
        request.setCallback(failed);
        request.send();
        waitFor(() -> failed.outcome != null);
        assertTrue(failed.outcome.startsWith("error com.android.volley.NoConnectionError"));
        assertEquals(0, count(AppContentProvider.OFFER_URI));
    }

    @Test
    public void pushTokenIsSentWhenSignedInAndChanged() throws Exception {
        // This run happens before sign-in: a token is made and subscribed to the global topic, but
        // no API upload is queued.
        runService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class));
        String token = app.getSession().getGcmToken();
        assertTrue(token.length() > 0);
        assertNull(nextService(APIService.class));
        // The subscription is recorded as the token and the topic joined by a space.
        assertTrue(GcmPubSub.getInstance(app).subscriptions.contains(token + " /topics/global"));

        signIn("9876543210");
        // The stored token is set to a different value, so the token fetched next counts as
        // changed.
        app.getSession().setGcmToken("old");
        // The token refresh queues the registration service, and that service, now signed in with
        // a changed token, queues the API service that uploads it; each is run by hand in turn.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        runService(RegistrationIntentService.class, nextService(RegistrationIntentService.class));
        runService(APIService.class, nextService(APIService.class));
        // The upload finishes asynchronously, so the test waits until the server user holds the
        // new token.
        waitFor(() -> token.equals(server.user("9876543210").gcmToken));

        // A second run with the same token, now stored, queues no upload.
        runService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class));
        assertNull(nextService(APIService.class));
    }
}
