/*
 * Robolectric tests for the application-wide services, run through the app and server fields of
 * AppTestCase. They cover what logout keeps and clears, the session preference store, key pinning,
 * the bitmap cache, analytics hits, account helpers, and the installer, usage-stats and process
 * checks.
 */
package dalmenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.Tracker;

import dalmenex.app.app.PublicKeyTrustManager;
import dalmenex.app.data.OfferDao;
import dalmenex.app.util.BitmapLruCache;
import dalmenex.app.util.PreferenceStore;
import dalmenex.app.util.UsageStatsHelper;
import dalmenex.app.util.antiemulator.checks.InstallerChecker;

import org.junit.Test;
import org.robolectric.annotation.GetInstallerPackageNameMode;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppServicesTest extends AppTestCase {

    @Test
    public void logoutClearsAllButThreeKeysCancelsRequestsAndEmptiesTables() throws Exception {
        // Signing in and syncing fills the session and the offer table, so logout has something to
        // clear.
        signIn("9876543210");
        sync();
        PreferenceStore session = app.getSession();
        session.setReferrerCode("FRIEND1");
        session.setGcmToken("gcm");
        StringRequest queued = new StringRequest(Request.Method.GET, server.baseUrl() + "image/x.png", null, null);
        app.addToRequestQueue(queued, null);
        // A null tag passed to addToRequestQueue becomes app.logTag, the tag that logout cancels
        // by.
        assertEquals(app.logTag, queued.getTag());

        app.logout();

        assertTrue(queued.isCanceled());
        // Only the mobile number, the referrer code and the GCM token survive logout; the referral
        // code, the wallet and the offer rows are cleared.
        assertEquals("9876543210", session.getMobileNumber());
        assertEquals("FRIEND1", session.getReferrerCode());
        assertEquals("gcm", session.getGcmToken());
        assertNull(session.getReferralCode());
        assertEquals(0, session.getWalletAmount(), 0);
        assertEquals(0, OfferDao.getInstance(app).queryAll().getCount());
    }

    @Test
    public void sessionStoreKeepsValuesAndTellsListeners() {
        PreferenceStore session = app.getSession();
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed.add(key);
        session.registerListener(listener);
        session.setWalletAmount(2.5f);
        session.addReward(4);
        // 2.5 set plus a reward of 4 gives 6.5.
        assertEquals(6.5f, session.getWalletAmount(), 0);
        // The literal preference file "pref" and key "waller_amount" are what the store writes,
        // and the listener receives that key.
        assertEquals(6.5f, app.getSharedPreferences("pref", Context.MODE_PRIVATE).getFloat("waller_amount", 0), 0);
        assertTrue(changed.contains("waller_amount"));
        // Before any sync, the referral message falls back to a default starting with "Earn", and
        // the fetch time is 0.
        assertTrue(session.getReferralMessage().startsWith("Earn"));
        assertEquals(0, session.getOfferFetchTime());
    }

    @Test
    public void trustManagerAcceptsOnlyThePinnedKey() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Real certificates are taken from the JDK's cacerts store under java.home.
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            store.load(in, null);
        }
        List<X509Certificate> valid = new ArrayList<>();
        for (String alias : Collections.list(store.aliases())) {
            X509Certificate cert = (X509Certificate) store.getCertificate(alias);
            // Expired certificates are skipped because checkServerTrusted checks validity before
            // it compares keys.
            try {
                cert.checkValidity();
                valid.add(cert);
            } catch (CertificateException expired) {
            }
        }
        // The store has to hold at least two valid certificates for this to work.
        X509Certificate server = valid.get(0), other = valid.get(1);
        // The pin is built exactly as the trust manager builds its hex string.
        String pinned = new BigInteger(1, server.getPublicKey().getEncoded()).toString(16);
        PublicKeyTrustManager trust = new PublicKeyTrustManager(pinned);

        trust.checkServerTrusted(new X509Certificate[] {server}, "RSA");
        try {
            // Fails even though the pinned certificate is in the chain, because only the first
            // certificate is compared.
            trust.checkServerTrusted(new X509Certificate[] {other, server}, "RSA");
            fail();
        } catch (CertificateException expected) {
        }
        assertNotNull(app.getRequestQueue());
    }

    @Test
    public void imageCacheCountsKilobytes() {
        // The cache counts kilobytes: a 100×100 ARGB_8888 bitmap takes 40000 bytes, about 39 KB.
        // Two do not fit in 50, so adding "b" evicts "a".
        BitmapLruCache cache = new BitmapLruCache(50);
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.putBitmap("a", image);
        cache.putBitmap("b", image);
        assertNull(cache.getBitmap("a"));
        assertEquals(image, cache.getBitmap("b"));
        assertNotNull(app.getImageLoader());
    }

    @Test
    public void analyticsSendsScreenAndExceptionHits() {
        app.trackScreen("LaunchActivity");
        app.reportException(new IllegalStateException("broken"));
        // A null exception adds no hit, so only the screen hit and one exception hit are counted.
        app.reportException(null);
        Tracker tracker = app.getTracker();
        assertEquals(2, tracker.hits.size());
        Map<String, String> screen = tracker.hits.get(0), exception = tracker.hits.get(1);
        // These are measurement protocol fields: "&t" is the hit type, "&cd" the screen name,
        // "&tid" the tracking id, "&exd" the exception description, and "&exf" "0" marks the
        // exception as non-fatal.
        assertEquals("screenview", screen.get("&t"));
        assertEquals("LaunchActivity", screen.get("&cd"));
        assertEquals("UA-00000000-1", screen.get("&tid"));
        assertTrue(exception.get("&exd").startsWith("IllegalStateException: broken"));
        assertEquals("0", exception.get("&exf"));
    }

    @Test
    public void accountHelpersLookUpAndCreate() {
        dalmenex.app.util.AccountHelper helper = app.getLoginManager();
        assertNull(helper.getAccount());
        // With no account, the token is an empty string rather than null, while the account and
        // the account names are null.
        assertEquals("", helper.getAuthToken2());
        assertNull(helper.getAccountNames());
        assertNull(helper.fetchGoogleToken("me@example.com"));
        // The failed Google token fetch reports one exception hit.
        assertEquals(1, app.getTracker().hits.size());

        Account google = new Account("me@example.com", "com.google");
        AccountManager.get(app).addAccountExplicitly(google, "", null);
        // The token type must be the one fetchGoogleToken asks for, or the cached "g-token" would
        // not be found.
        AccountManager.get(app).setAuthToken(google, "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", "g-token");
        assertArrayEquals(new String[] {"me@example.com"}, helper.getAccountNames());
        assertEquals("g-token", helper.fetchGoogleToken("me@example.com"));

        Account account = helper.createAccount("auth");
        assertEquals(account, helper.getAccount());
        // createAccount also turns on automatic sync for the app's authority and stores the token
        // under auth_token_type, the type LoginActivity peeks.
        assertTrue(ContentResolver.getSyncAutomatically(account, app.getString(R.string.authority)));
        assertEquals("auth", AccountManager.get(app).peekAuthToken(account, app.getString(R.string.auth_token_type)));
    }

    @Test
    @GetInstallerPackageNameMode(GetInstallerPackageNameMode.Mode.REALISTIC)
    public void deviceChecksReadPackagesUsageAndProcesses() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName("com.example.installed", "com.android.vending");
        assertTrue(InstallerChecker.isPackageInstalled(app, "com.example.installed"));
        assertFalse(InstallerChecker.isPackageInstalled(app, "com.example.missing"));

        UsageStatsHelper usage = app.getAppStateManager();
        // Usage access is judged by whether any usage stats come back; adding one stat turns the
        // check true.
        assertFalse(usage.hasUsageAccess());
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.installed")
                        .setFirstTimeStamp(1000).setLastTimeStamp(2000).build());
        assertTrue(usage.hasUsageAccess());

        // Only the app's own process is listed; the package used last is in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        long now = System.currentTimeMillis();
        // The app's own package was last used 30 s ago and the other 1 s ago, so the 1 s one is
        // reported as being in the foreground.
        for (String name : new String[] {"com.example.foreground", app.getPackageName()})
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(name).setFirstTimeStamp(now - 60000)
                            .setLastTimeStamp(now).setLastTimeUsed(name.equals(app.getPackageName()) ? now - 30000 : now - 1000).build());
        assertEquals("com.example.foreground", usage.getForegroundPackage());
    }
}
