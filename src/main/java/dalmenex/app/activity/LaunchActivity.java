/*
 * Runs the launch screen: on creation it checks Google Play Services and, if they are available,
 * starts GCM registration, then requests a fixed set of runtime permissions, stops app-state
 * tracking, enables auto sync when an account exists, and records a screen view. Each resume and
 * each permission result re-check the state. A user without an account is logged out and sent to
 * Login. Main opens only once every permission is granted and an account exists. The navigated
 * flag, set by goToMain, stops any later resume or permission callback from navigating a second
 * time.
 */
package dalmenex.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dalmenex.app.R;
import dalmenex.app.app.MyApplication;
import dalmenex.app.gcm.RegistrationIntentService;
import dalmenex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends AppCompatActivity {

	private final String tag = LaunchActivity.class.getSimpleName();

	/**
	 * Set in goToMain before the account check, so it becomes true even when no account exists and
	 * Main is not opened; redirectIfLoggedOut never sets it.
	 */
	boolean navigated = false;

	/**
	 * Serves as the request code for both the permission dialog and the settings screen;
	 * onRequestPermissionsResult ignores the code it receives.
	 */
	int permissionRequestCode = 0;
	/**
	 * Every entry must be granted before goToMain can run; requestMissingPermissions asks only for
	 * the entries still denied.
	 */
	String[] requiredPermissions = new String[] {
	        Manifest.permission.READ_PHONE_STATE,
	        Manifest.permission.GET_ACCOUNTS,
	        Manifest.permission.READ_SMS,
	        Manifest.permission.RECEIVE_SMS,
	        Manifest.permission.ACCESS_FINE_LOCATION,
	        Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Register GCM
		if (checkPlayServices()) {
			// Start the GCM registration service.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}

		// Permission requests return asynchronously, so their outcome is handled in
		// onRequestPermissionsResult rather than here.
		ensurePermissions();

		MyApplication.getInstance().getAppStateManager().stopTracking();

		if (MyApplication.getInstance().getLoginManager().hasAccount())
			MyApplication.getInstance().getSyncManager().enableAutoSync();

		// Track View
		MyApplication.getInstance().trackScreen(getClass().getSimpleName());
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// The account check runs first. If it starts Login, navigated stays false, so the
		// permission check below may still call goToMain, which then finds no account and only
		// sets the flag.
		if (!navigated)
			redirectIfLoggedOut();
		if (!navigated && hasAllPermissions())
			goToMain();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Re-checks all permissions instead of reading grantResults, so a partial grant does not
		// navigate.
		if (!navigated && hasAllPermissions())
			goToMain();
	}

	public void goToMain() {
		navigated = true;

		// Only continue to Main when an account is set up
		if (MyApplication.getInstance().getLoginManager().hasAccount()) {
			// The advertising id lookup runs off the main thread, and MainActivity is started
			// without waiting for it to finish.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Look up the advertising id and store it if found
					String id = AppUtils.getAdvertisingId();
					if (!TextUtils.isEmpty(id))
						MyApplication.getInstance().getSession().setAdvertiserId(id);
					return null;
				}
			}.execute();

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TASK together with NEW_TASK removes this activity from the back stack, so Back
			// from Main does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	public void redirectIfLoggedOut() {
		// Without an account, log out and go to Login; otherwise request a sync
		if (!MyApplication.getInstance().getLoginManager().hasAccount()) {
			// logout clears the session and recreates the database tables before the Login screen
			// appears.
			MyApplication.getInstance().logout();

			Toast.makeText(LaunchActivity.this, getString(R.string.logout_message), Toast.LENGTH_LONG).show();

			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			MyApplication.getInstance().getSyncManager().requestSync();
		}
	}

	protected void hideKeyboard() {
		View view = this.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Check that Google Play Services is available. If the problem can be
	 * resolved by the user, show the error dialog, otherwise finish.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				// 9000 is the request code passed to the error dialog. Both this branch and
				// finish() return false, which skips GCM registration while the rest of
				// onPostCreate still runs.
				apiAvailability.getErrorDialog(this, resultCode, 9000).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	private void ensurePermissions() {
		if (!hasAllPermissions()) {
			// Request permissions when no rationale is needed, otherwise ask the user to grant them in settings
			if (noRationaleNeeded()) {
				requestMissingPermissions(requiredPermissions, permissionRequestCode);
			} else {
				Toast.makeText(this, "Please allow us to access required permissions.", Toast.LENGTH_LONG).show();
				openAppSettings();
			}
		}
	}

	private boolean noRationaleNeeded() {
		for (String permission : requiredPermissions) {
			// One permission needing a rationale is enough to send the whole set through settings.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				return false;
			}
		}
		return true;
	}

	private void openAppSettings() {
		// The package: URI opens this app's own details page in system settings.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + MyApplication.getInstance().getApplicationContext().getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When the user comes back from settings, onPostResume runs again and re-checks the
		// permissions.
		startActivityForResult(intent, permissionRequestCode);
	}

	public boolean hasAllPermissions() {
		for (String permission : requiredPermissions) {
			if (!isPermissionGranted(permission)) {
				return false;
			}
		}
		return true;
	}

	private boolean isPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestMissingPermissions(String[] permissions, int requestCode){
		List<String> permissionsList = new ArrayList<>();
		for (String permission : permissions) {
			if (!isPermissionGranted(permission)) {
				permissionsList.add(permission);
			}
		}

		// Skips the request when everything is already granted, avoiding an empty permission
		// request.
		if (permissionsList.size() > 0) {
			ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
		}
	}
}
