package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helper (shortened name): permission rationale and
 * request, handed on to the framework.
 */
public class a {

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
