package dalmenex.app.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the app's account authenticator for the Android Account Manager
 */
public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new authenticator, and its binder is what the Account Manager calls
        // into.
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
