/*
 * Wraps AccountManager for the app's own account type and for Google accounts. getAccountsByType2
 * turns an empty result into null, and getAccount, hasAccount and getAccountNames build on that.
 * getAuthToken2 reads the stored token for the app account, and createAccount makes that account,
 * stores the token and turns on auto sync. Failures from the account manager or Google auth are
 * passed to MyApplication.reportException and come back as an empty string or null.
 */
package dalmenex.app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import dalmenex.app.R;
import dalmenex.app.app.MyApplication;

import java.io.IOException;

public class AccountHelper {

    private Context context;
    private String TAG = AccountHelper.class.getSimpleName();

    public AccountHelper(Context context) {
        this.context = context;
    }

    public boolean hasAccount() {
        Account account = getAccount();
        return account != null;
    }

    public Account getAccount() {
        Account[] accounts = getAccountsByType2(context.getString(R.string.account_type));
        if (accounts == null)
            return null;
        // Index 0 exists here because getAccountsByType2 returns null instead of an empty array;
        // with several accounts only the first is used.
        return accounts[0];
    }

    public String getAuthToken2() {
        String token = "";
        if (hasAccount()) {
            // future.getResult() blocks until the account manager answers, so this method must not
            // run on the main thread.
            AccountManagerFuture<Bundle> future = AccountManager.get(context).getAuthToken(getAccount(),
                    context.getString(R.string.auth_token_type), null, false, null, null);
            Bundle bundle = null;
            try {
                bundle = future.getResult();
            } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                MyApplication.getInstance().reportException(e);
            }
            // A failed lookup leaves the bundle null and gives "", so callers get "" both with no
            // account and on failure.
            token = bundle == null ? "" : bundle.getString(AccountManager.KEY_AUTHTOKEN);
        }
        return token;
    }

    public String fetchGoogleToken(String SCOPE) {
        String token = null;
        try {
            token = GoogleAuthUtil.getToken(context, SCOPE, "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        } catch (GoogleAuthException e) {
            MyApplication.getInstance().reportException(e);
        } catch (IOException e) {
            MyApplication.getInstance().reportException(e);
        }
        // An empty token becomes null, so callers need only test for null.
        if (token != null && token.isEmpty())
            token = null;
        return token;
    }

    public Account[] getGoogleAccounts() {
        return getAccountsByType2("com.google");
    }

    public String[] getAccountNames() {
        Account[] accounts = getGoogleAccounts();
        // Stays null when there are no Google accounts, rather than becoming an empty array.
        String[] names = null;
        if (accounts != null && accounts.length > 0) {
            names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name;
            }
        }
        return names;
    }

    public Account[] getAccountsByType2(String package_type) {

        Account[] accounts = AccountManager.get(context).getAccountsByType(package_type);
        if (accounts.length == 0)
            return null;

        return accounts;
    }

    public Account createAccount(String authToken) {
        MyApplication.getInstance().logout();
        // The account is named after the app and uses the app's account type, the same type
        // getAccount looks up.
        Account newAccount = new Account(context.getString(R.string.app_name), context.getString(R.string.account_type));
        AccountManager accountManager = AccountManager.get(context);
        // No password and no user data; the token is stored next under auth_token_type, the type
        // getAuthToken2 reads back.
        accountManager.addAccountExplicitly(newAccount, "", null);
        accountManager.setAuthToken(newAccount, context.getString(R.string.auth_token_type), authToken);
        // Runs after the account is added, since enabling sync needs an account to attach to.
        MyApplication.getInstance().getSyncManager().enableAutoSync();
        return newAccount;
    }
}
