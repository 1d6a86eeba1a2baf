/*
 * Launches the app through its launcher intent and checks where LaunchActivity sends the user. A
 * signed-out user gets a request for six permissions, a device registration service start, a
 * screen hit and a toast before the login screen. When a permission rationale is due, no request
 * is made and the app settings screen is opened instead. A signed-in user with every permission
 * granted reaches MainActivity.
 */
package dalmenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import dalmenex.app.activity.LaunchActivity;
import dalmenex.app.activity.LoginActivity;
import dalmenex.app.activity.MainActivity;
import dalmenex.app.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestCase {

    private LaunchActivity launch() {
        // Uses the package's launcher intent, so the test also depends on the manifest naming
        // LaunchActivity as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    @Test
    public void signedOutRequestsPermissionsAndGoesToLogin() {
        LaunchActivity activity = launch();
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertNotNull(nextService(RegistrationIntentService.class));
        // The first hit the tracker records carries the launch screen's name under the screen-name
        // key "&cd".
        assertEquals("LaunchActivity", app.getTracker().hits.get(0).get("&cd"));
        assertEquals(app.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rationaleDueOpensAppSettings() {
        // With a rationale due for READ_SMS, the activity skips the permission request altogether.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
        LaunchActivity activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The login screen starts first, then the app's details settings screen for this package.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:dalmenex.app", settings.getDataString());
    }

    @Test
    public void signedInWithPermissionsGoesToMain() throws Exception {
        signIn("9876543210");
        // These are the six permissions that a signed-out launch requests; granting all of them
        // keeps the activity from asking again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Other activities may start before MainActivity, so they are skipped.
        while (next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName()))
            next = shadowOf(app).getNextStartedActivity();
        assertTrue(next != null);
    }
}
