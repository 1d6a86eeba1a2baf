package dalmenex.app.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import dalmenex.app.R;
import dalmenex.app.data.DatabaseHelper;
import dalmenex.app.util.AccountHelper;
import dalmenex.app.util.BitmapLruCache;
import dalmenex.app.util.NotificationHelper;
import dalmenex.app.util.PreferenceStore;
import dalmenex.app.util.SyncHelper;
import dalmenex.app.util.UsageStatsHelper;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * App-level instance holding persistent functionality...
 */
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate; getInstance returns null until the Application has been created.
	 */
	private static MyApplication instance;

	public final String logTag = MyApplication.class.getSimpleName();
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;

	private PreferenceStore session;
	private AccountHelper loginManager;
	private UsageStatsHelper appStateManager;
	private SyncHelper syncManager;
	private NotificationHelper notificationHelper;

	private Tracker tracker;

	public static synchronized MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

	/**
	 * Access to the global Tracker
	 * @return Tracker, the google analytics tracker
	 */
	public synchronized Tracker getTracker() {
		// Synchronized, so concurrent first calls share a single tracker.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	/**
	 * @return PreferenceStore, the lazily created session store
	 */
   	public PreferenceStore getSession() {
        // Unlike getTracker, this and the lazy getters below are not synchronized.
        if (session == null) {
            session = new PreferenceStore(this);
        }
        return session;
    }

	/**
	 * @return AccountHelper, the lazily created account state helper
	 */
   	public AccountHelper getLoginManager() {
        if (loginManager == null) {
            loginManager = new AccountHelper(this);
        }
        return loginManager;
    }

	/**
	 * @return UsageStatsHelper, the lazily created app state helper
	 */
	public UsageStatsHelper getAppStateManager() {
		if (appStateManager == null) {
			appStateManager = new UsageStatsHelper(this);
		}
		return appStateManager;
	}

	/**
	 * @return SyncHelper, the lazily created sync helper
	 */
	public SyncHelper getSyncManager() {
		if (syncManager == null) {
			syncManager = new SyncHelper(this);
		}
		return syncManager;
	}

	/**
	 * @return NotificationHelper, the lazily created helper
	 */
	public NotificationHelper getNotificationHelper() {
		if (notificationHelper == null) {
			notificationHelper = new NotificationHelper(this);
		}
		return notificationHelper;
	}

	/**
	 * Stop app state tracking, clear requests and the session, and reset the local database tables.
	 */
   	public void logout() {
		getAppStateManager().stopTracking();
		getRequestQueue().cancelAll(logTag);
		getSession().clearSession();

		SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
		// Recreating the tables drops all locally stored data for the logged-out user.
		DatabaseHelper.getInstance(this).recreateTables(db);
	}

	/**
	 * @return RequestQueue, queue for network requests
	 */
    public RequestQueue getRequestQueue() {
    	if (requestQueue == null) {
    		// Built once, so every request sent through this queue uses the socket factory from
    		// createSslSocketFactory.
    		requestQueue = Volley.newRequestQueue(this, new HurlStack(null, createSslSocketFactory()));
    	}
        return requestQueue;
    }

	/**
	 * This will be used to load network images
	 * @return ImageLoader, the image loader for network requests
     */
    public ImageLoader getImageLoader() {
        // Makes sure requestQueue is set before the image loader captures it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        }
        return imageLoader;
    }

	/**
	 * Add a request to the request queue with a given tag
	 * @param req
	 * @param tag
	 * @param <T>
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);

        getRequestQueue().add(req);
    }

	/**
	 * Builds a TLS socket factory using a trust manager for the given public key
     */
	private SSLSocketFactory createSslSocketFactory() {
		// The hex string is the only key given to the trust manager, so a change of server key
		// means changing this string.
		TrustManager[] trustManagers = new TrustManager[] {new PublicKeyTrustManager("30820122300d06092a864886f70d01010105000382010f003082010a0282010100f0c3ccd8f3dc1e7cecff8e5379f1bad37471b0b49c64080b290378b9e8ce7089becdb0ee75ca82c1ca9cb08f8f820f7c6ab948e3cb3b646f182fc253e23fd3e41bb48e586ffd14f8ceaf1b42687c5648ad06fc1f3da0efee78e2498b5479c60637e2f1b04a54df7a0271176c4c79091a22cd107ba6722c6459bdc0c0f06862f5960e1ed2caf501ce0a675d0c963a1979266c7b8e8eaba7cc701f869fa2451c7ec9b608683f1d110279f3dc7ab1c0eb8a889b2da6ebacf919710342dffd7635a54b714e78fe25b2d42f84b7ed9ee7aee1c776d9b3f57dd968c79b9b7aaf2df15c62e8a26019314c3a7c4cf60e5ac16b2af1e1b4b5eac4602d9ebdec3c18c02e490203010001")};

		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, null);
			return sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			reportException(e);
			e.printStackTrace();
		}
		// Reached only after a TLS setup failure has been reported; the caller then gets null as
		// the socket factory.
		return null;
	}

	/**
	 * Google Analytics Exception Handler Wrapper
     */
    public void reportException(Exception exception) {
        // A null exception is ignored and nothing is sent.
        if (exception != null) {

            // Build and send an exception hit.
            getTracker().send(
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), exception))
                            .setFatal(false)
                            .build());
        }
    }

	/**
	 * Google Analytics Screen Persistence Wrapper
     */
	public void trackScreen(String screen) {

		// Get tracker and set screen name.
		Tracker tracker = getTracker();
		tracker.setScreenName(screen);

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}

}
