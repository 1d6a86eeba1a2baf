/*
 * Covers getting an account: the login screen's number and SMS code flow, rejection of codes from
 * another sender or with the wrong value, referral codes from install broadcasts, and the account
 * authenticator's answers. Results that the authenticator hands back to its caller are captured
 * through a stub response that stores the last result bundle.
 */
package dalmenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import dalmenex.app.activity.LoginActivity;
import dalmenex.app.api.RegisterRequest;
import dalmenex.app.activity.MainActivity;
import dalmenex.app.authenticator.AccountAuthenticator;
import dalmenex.app.service.APIService;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.SmsNetwork;

public class SignInTest extends AppTestCase {

    /**
     * The last bundle passed to a response built by response(); null until onResult is called.
     */
    private Bundle answered;

    private AccountAuthenticatorResponse response() {
        // Only onResult is recorded; continuation and error calls are ignored.
        return new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answered = result;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Test
    public void numberAndSmsCodeMakeTheAccount() throws Exception {
        Intent intent = new Intent(app, LoginActivity.class).putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText number = login.findViewById(R.id.mobile_number);

        // Sending with an empty number shows a field error and stores nothing in the session.
        login.findViewById(R.id.send_button).performClick();
        assertNotNull(number.getError());
        assertNull(app.getSession().getMobileNumber());

        number.setText("9876543210");
        login.findViewById(R.id.send_button).performClick();
        // A valid number makes the server send an SMS; waiting on the texts list shows the request
        // arrived.
        waitFor(() -> !texts.isEmpty());
        assertEquals("9876543210", app.getSession().getMobileNumber());
        app.sendBroadcast(SmsNetwork.smsReceived("DM-DLMNEX", texts.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        runService(APIService.class, nextService(APIService.class));
        // The login activity finishes once registration succeeds and the account is added.
        waitFor(login::isFinishing);

        Account account = app.getLoginManager().getAccount();
        String token = AccountManager.get(app).peekAuthToken(account, app.getString(R.string.auth_token_type));
        // The auth token stored for the account is the one the server issued, and the same token
        // is returned to the authenticator caller.
        assertEquals(server.user("9876543210").authToken, token);
        assertEquals(token, answered.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(server.user("9876543210").referralCode, app.getSession().getReferralCode());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeOrOtherSenderMakesNoAccount() throws Exception {
        requestCode("9876543210");
        String text = texts.get(0);
        // The code is the last six characters of the text; swapping in 000000, or 111111 when the
        // code is already 000000, always gives a different code.
        String wrong = text.substring(0, text.length() - 6) + (text.endsWith("000000") ? "111111" : "000000");

        app.sendBroadcast(SmsNetwork.smsReceived("VK-OTHERS", text));
        shadowOf(Looper.getMainLooper()).idle();
        // An SMS from a sender other than the one the app expects starts no service.
        assertNull(nextService(APIService.class));

        app.sendBroadcast(SmsNetwork.smsReceived("DM-DLMNEX", wrong));
        shadowOf(Looper.getMainLooper()).idle();
        // The app does not check the code itself: a wrong code from the expected sender still
        // reaches APIService.
        Intent register = nextService(APIService.class);
        String code = register.getStringExtra("dalmenex.app.service.extra.verificationcode");
        assertEquals(wrong.substring(wrong.length() - 6), code);

        Recorder recorder = new Recorder();
        // The registration request is sent directly so that the server's answer can be recorded.
        RegisterRequest request = new RegisterRequest(app, code);
        request.setCallback(recorder);
        request.send();
        waitFor(() -> recorder.outcome != null);
        // The server rejects the code with the failure code invalid_code, and no account is added.
        assertEquals("failure invalid_code", recorder.outcome);
        assertFalse(app.getLoginManager().hasAccount());
    }

    @Test
    public void installReferrerReachesRegister() throws Exception {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dapp%26utm_campaign%3Dother%26utm_content%3DIGNORED");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", app.getSession().getReferrerCode());

        // With the app_referral campaign, the utm_content value becomes the referrer code.
        referral.putExtra("referrer", "utm_source%3Dapp%26utm_campaign%3Dapp_referral%26utm_content%3DFRIEND42");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRIEND42", app.getSession().getReferrerCode());

        // The trailing "%" is not a valid escape, so this referrer is dropped and the earlier code
        // stays.
        referral.putExtra("referrer", "utm_source%3Dapp%26utm_campaign%3Dapp_referral%26utm_content%3D50%");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRIEND42", app.getSession().getReferrerCode());

        signIn("9876543210");
        // Registration sends the stored referrer code to the server.
        assertEquals("FRIEND42", server.user("9876543210").referrerCode);
        assertEquals("FRIEND42", app.getSession().getReferrerCode());
    }

    @Test
    public void authenticatorAddsThroughLoginAndAnswersCachedTokens() {
        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        // Adding an account is answered with an intent for the login screen rather than a result.
        Intent add = authenticator.addAccount(response(), app.getString(R.string.account_type), null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());

        Account account = new Account("user", app.getString(R.string.account_type));
        String tokenType = app.getString(R.string.auth_token_type);
        AccountManager.get(app).addAccountExplicitly(account, "", null);
        AccountAuthenticatorResponse response = response();
        // With no token cached, getAuthToken returns a login intent that carries the same response
        // object, so the login screen can answer the original caller.
        Intent login = authenticator.getAuthToken(response, account, tokenType, null).getParcelable(AccountManager.KEY_INTENT);
        assertTrue(login.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE) == response);

        AccountManager.get(app).setAuthToken(account, tokenType, "t0k3n");
        // Once a token is cached, it is returned at once along with the account name.
        Bundle cached = authenticator.getAuthToken(response, account, tokenType, null);
        assertEquals("t0k3n", cached.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("user", cached.getString(AccountManager.KEY_ACCOUNT_NAME));
    }
}
