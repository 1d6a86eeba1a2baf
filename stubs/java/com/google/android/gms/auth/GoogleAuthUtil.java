package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google sign-in: there is no sign-in service here, so a token is
 * only what the device's account manager holds for that Google account and scope.
 */
public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType("com.google")) {
            // This returns null when no token is cached, whereas the real call fetches a token or
            // throws.
            if (account.name.equals(accountName))
                return manager.peekAuthToken(account, scope);
        }
        throw new GoogleAuthException("No Google account " + accountName);
    }
}
