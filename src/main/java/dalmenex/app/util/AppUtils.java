/*
 * Does two lookups through the application instance. getAdvertisingId turns any failure into a
 * report and a null. isInstalledFromPlayStore compares a package's installer name with
 * "com.android.vending".
 */
package dalmenex.app.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import dalmenex.app.app.MyApplication;

public class AppUtils {

    /**
     * Looks up the advertising id; it blocks, so it runs off the main thread. Null when the lookup
     * fails.
     */
    public static String getAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getInstance()).getId();
        } catch (Exception e) {
            MyApplication.getInstance().reportException(e);
            return null;
        }
    }

    /**
     * True when the package was installed by the Play Store.
     */
    public static boolean isInstalledFromPlayStore(String packageName) {
        Context context = MyApplication.getInstance();
        try {
            // A package with no recorded installer gives null, and the constant-first equals turns
            // that into false.
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(packageName));
        } catch (IllegalArgumentException e) {
            // thrown when the package is not installed
            return false;
        }
    }
}
