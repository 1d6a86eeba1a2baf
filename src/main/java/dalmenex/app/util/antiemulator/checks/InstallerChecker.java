package dalmenex.app.util.antiemulator.checks;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallerChecker
{
    public static boolean isPackageInstalled(Context context,String provider)
    {
        boolean installed =false;
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether this call throws matters; the returned installer name, possibly null,
            // is ignored.
            pm.getInstallerPackageName(provider);
            installed =true;
        } catch (IllegalArgumentException e) {
            // thrown when the package is not installed
        }
        return installed;
    }
}
