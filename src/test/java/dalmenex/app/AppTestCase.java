/*
 * Gives each test a fresh app wired to a local ApiServer, plus helpers that step the app through
 * its asynchronous work. Setup clears the app's static singletons and the sync callback, starts
 * the server loaded with stubs/offers.json, and points AppConfig.SERVER_URL at it before any
 * request is sent. waitFor is the one polling loop that the other helpers build on: sync and
 * requestCode start work and then wait on a visible change. signIn chains requestCode, the SMS
 * broadcast and the APIService run into a full sign-in.
 */
package dalmenex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.VolleyError;

import dalmenex.app.api.ApiRequest;
import dalmenex.app.api.LoginRequest;
import dalmenex.app.app.AppConfig;
import dalmenex.app.app.MyApplication;
import dalmenex.app.data.DatabaseHelper;
import dalmenex.app.data.OfferDao;
import dalmenex.app.data.TaskDao;
import dalmenex.app.service.APIService;
import dalmenex.app.service.AppUsageService;
import dalmenex.app.sync.SyncAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.SmsNetwork;

/**
 * Runs each test in a fresh app, with the server stand-in on loopback and the app's singletons
 * reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The Robolectric application for this test, fetched again in every setup, so nothing from an
     * earlier test's app carries over.
     */
    protected MyApplication app;
    protected ApiServer server;
    /**
     * Every SMS body the server has sent, oldest first; the server's callback appends under a lock
     * on the list, and tests read the newest entry.
     */
    protected final List<String> texts = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clears each singleton's static instance so the next getInstance builds it against this
        // test's application and database rather than the previous one's.
        for (Class<?> type : new Class<?>[] {DatabaseHelper.class, OfferDao.class, TaskDao.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears the registered sync listener so sync results are not reported to an activity from
        // an earlier test.
        SyncAdapter.callback = null;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The server answers offer requests from stubs/offers.json and hands each SMS it would
        // send to this callback instead.
        server = new ApiServer("stubs/offers.json", text -> {
            synchronized (texts) {
                texts.add(text);
            }
        });
        // All API requests build their URLs from this value, so it has to be set before any
        // request is sent; the base URL plus "api/" is the server's API root.
        AppConfig.SERVER_URL = server.baseUrl() + "api/";
    }

    @After
    public void stopServer() {
        // The usage timer is static and may have been started by a test; cancelling it keeps its
        // thread from running into the next test.
        if (AppUsageService.usageTimer != null)
            AppUsageService.usageTimer.cancel();
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 seconds. */
    protected void waitFor(BooleanSupplier condition) {
        // Polls with a 10 second budget from now. Each pass idles the main looper so posted
        // callbacks run, then sleeps 10 ms so the network and server threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next service that the app started of this class, skipping others; null if none. */
    protected Intent nextService(Class<?> type) {
        Intent intent;
        // Drains the shadow's queue of started services and drops other classes on the way, so a
        // skipped intent cannot be fetched later.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Runs a service that the app started, as the system would, waiting for an IntentService's work. */
    protected <T extends android.app.Service> T runService(Class<T> type, Intent intent) {
        // Creates the service and delivers one start with flags 0 and startId 1. An IntentService
        // handles the intent on its own worker thread, so the helper waits until the service stops
        // itself, which marks the end of that work.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        if (service instanceof android.app.IntentService)
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** Runs a sync as the sync manager does, on its own thread, and waits for the reply. */
    protected void sync() throws Exception {
        // The offer fetch time is read before the sync so that a change in it shows the sync's
        // reply has been stored.
        long before = app.getSession().getOfferFetchTime();
        // onPerformSync runs off the main thread, as the platform runs it, because it may block on
        // the network; join waits for it to return, and waitFor then idles the main looper until
        // the stored fetch time changes.
        Thread thread = new Thread(() -> new SyncAdapter(app, true).onPerformSync(app.getLoginManager().getAccount(),
                new android.os.Bundle(), app.getString(R.string.authority), null, new android.content.SyncResult()));
        thread.start();
        thread.join();
        waitFor(() -> app.getSession().getOfferFetchTime() != before);
    }

    /** Asks the stand-in to text a code to the number and returns that SMS as it arrives. */
    protected Intent requestCode(String mobileNumber) throws Exception {
        // Only texts that arrive after this count belong to this request.
        int before = texts.size();
        // The number is stored in the session before sending, as the login screen does.
        app.getSession().setMobileNumber(mobileNumber);
        LoginRequest request = new LoginRequest(mobileNumber);
        request.setCallback(new Recorder());
        request.send();
        waitFor(() -> texts.size() > before);
        // Wraps the newest text in an incoming-SMS broadcast from the sender the app accepts,
        // ready to be sent by the caller.
        return SmsNetwork.smsReceived("DM-DLMNEX", texts.get(texts.size() - 1));
    }

    /** Signs in through the SMS code, as a user does. */
    protected void signIn(String mobileNumber) throws Exception {
        // The SMS receiver reads the code and starts APIService; idling the looper lets that
        // receiver run before the service is fetched.
        app.sendBroadcast(requestCode(mobileNumber));
        shadowOf(Looper.getMainLooper()).idle();
        runService(APIService.class, nextService(APIService.class));
        // Sign-in is complete only when the account exists and the registration reply has stored a
        // referral code.
        waitFor(() -> app.getLoginManager().hasAccount() && app.getSession().getReferralCode() != null);
    }

    /** Records what an API call answers. */
    protected static class Recorder implements ApiRequest.Callback {
        /**
         * Volatile because the callbacks may fire on another thread while the test polls these
         * fields from its own thread.
         */
        public volatile String outcome;
        public volatile Object result;

        @Override
        public void onSuccess() {
            outcome = "success";
        }

        @Override
        public void onFailure(String code) {
            outcome = "failure " + code;
        }

        @Override
        public void onError(VolleyError error) {
            outcome = "error " + error;
        }

        @Override
        public void onResult(Object result) {
            this.result = result;
        }
    }
}
