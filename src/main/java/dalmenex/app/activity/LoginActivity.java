/*
 * Drives sign-in from a typed mobile number. sendCode stores the number in the session and posts a
 * LoginRequest whose Callback results only show a toast or a field error. The screen moves on only
 * through the AccountManager listener, which is registered in onCreate and removed in onDestroy.
 * When any account list change arrives, answerAndContinue runs on the main thread: it answers a
 * waiting authenticator response with the new account's name, type and token, then replaces the
 * task with MainActivity.
 */
package dalmenex.app.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalmenex.app.R;
import dalmenex.app.api.ApiRequest;
import dalmenex.app.api.LoginRequest;
import dalmenex.app.app.MyApplication;

/**
 * Sign-in by mobile number: the server texts a verification code, which SmsReceiver hands to the
 * register call. Once the account exists this screen answers a waiting authenticator response and
 * goes on to Main.
 */
public class LoginActivity extends AppCompatActivity implements ApiRequest.Callback, OnAccountsUpdateListener {

	private EditText mobileNumberView;
	/**
	 * Set only when the activity was started with KEY_ACCOUNT_AUTHENTICATOR_RESPONSE; when it is
	 * null, answerAndContinue only navigates.
	 */
	private AccountAuthenticatorResponse authenticatorResponse;
	private AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

		mobileNumberView = findViewById(R.id.mobile_number);
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendCode();
			}
		});
		accountManager = AccountManager.get(getApplicationContext());
		// A null handler delivers updates on the main thread. Passing false skips an immediate
		// call with the current accounts, so an account that already exists does not move the
		// screen on by itself.
		accountManager.addOnAccountsUpdatedListener(this, null, false);
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the AccountManager keeps no reference to this destroyed activity.
		accountManager.removeOnAccountsUpdatedListener(this);
		super.onDestroy();
	}

	private void sendCode() {
		// The number is trimmed, so input made only of spaces counts as empty and sends nothing.
		String mobileNumber = mobileNumberView.getText().toString().trim();
		if (TextUtils.isEmpty(mobileNumber)) {
			mobileNumberView.setError("Enter your mobile number");
			return;
		}
		// Stored before the request because RegisterRequest later reads the mobile number from the
		// session, not from this screen.
		MyApplication.getInstance().getSession().setMobileNumber(mobileNumber);
		LoginRequest request = new LoginRequest(mobileNumber);
		request.setCallback(this);
		request.send();
	}

	@Override
	public void onAccountsUpdated(Account[] accounts) {
		// Goes on after the update in progress, once the new account also holds its token
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answerAndContinue();
			}
		});
	}

	private void answerAndContinue() {
		Account account = MyApplication.getInstance().getLoginManager().getAccount();
		// The update may be a removal or may concern another account, leaving getAccount null.
		// isFinishing stops a second update from navigating twice.
		if (account == null || isFinishing())
			return;

		if (authenticatorResponse != null) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			// peekAuthToken reads the cached token under auth_token_type, the type createAccount
			// stores it under, and never prompts the user.
			result.putString(AccountManager.KEY_AUTHTOKEN, accountManager.peekAuthToken(account, getString(R.string.auth_token_type)));
			authenticatorResponse.onResult(result);
		}

		Intent intent = new Intent(this, MainActivity.class);
		// Clearing the task leaves MainActivity alone, so Back does not return to sign-in.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSuccess() {
		// Only confirms that the server accepted the number; the sign-in goes on when the code
		// arrives.
		Toast.makeText(this, "A verification code is on its way by SMS.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailure(String code) {
		mobileNumberView.setError("Sign-in refused: " + code);
	}

	@Override
	public void onError(VolleyError error) {
		mobileNumberView.setError("No connection to the server");
	}

	/**
	 * Left empty because LoginRequest keeps the default handleReply, so there is nothing here to
	 * act on beyond onSuccess.
	 */
	@Override
	public void onResult(Object result) {
	}
}
