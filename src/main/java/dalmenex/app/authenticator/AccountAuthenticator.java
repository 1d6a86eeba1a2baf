/*
 * Acts as the authenticator the Account Manager binds to for this app's account type. Adding an
 * account, and asking for a token that is not cached, both hand back an intent that opens
 * LoginActivity with the caller's response attached. A cached token is returned directly. The
 * remaining operations return null.
 */
package dalmenex.app.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dalmenex.app.activity.LoginActivity;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used to build LoginActivity intents and to get the AccountManager in getAuthToken.
     */
    Context context;
    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Returns null because editing account properties is not supported.
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        //Create an intent to open LoginActivity
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT makes the Account Manager open the login screen, which answers the
        // response, so no account is added here.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, Bundle options) {
        AccountManager am = AccountManager.get(context);
        // peekAuthToken only reads the token the AccountManager has cached and does not contact a
        // server. It returns null when no token is stored or the token was invalidated.
        String authToken = am.peekAuthToken(account, authTokenType);

        Bundle result;
        // With a cached token, the result carries the account name, type and token, the keys
        // AccountManager reads from a completed request.
        if (authToken != null) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // Without a token, the result follows the same path as addAccount and prompts a
            // sign-in instead of returning a token.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No display label is provided for any token type.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
