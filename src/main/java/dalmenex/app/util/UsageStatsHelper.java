/*
 * Checks usage-stats access, starts and stops AppUsageService, and finds the package currently in
 * front. Tracking is restarted by first cancelling the shared static timer and stopping the
 * service, then starting it again.
 */
package dalmenex.app.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import dalmenex.app.service.AppUsageService;

import java.util.List;

public class UsageStatsHelper {

    private String TAG = UsageStatsHelper.class.getSimpleName();

    Context context;

    public UsageStatsHelper(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasUsageAccess() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Queries daily stats from time 0 up to now; an empty list is taken to mean access has not
        // been granted.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        return !stats.isEmpty();
    }

    public void startTracking() {
        // Cancelling first leaves only the new service run's timer active after a restart.
        stopTracking();
        context.startService(new Intent(context, AppUsageService.class));
    }

    public void stopTracking() {
        // The timer is cancelled here because AppUsageService.onDestroy does not cancel it, so its
        // thread would keep running after stopService.
        if (AppUsageService.usageTimer != null)
            AppUsageService.usageTimer.cancel();
        context.stopService(new Intent(context, AppUsageService.class));
    }

    /**
     * On API 21 and later this reads the package used last in the past day's usage stats (null
     * when there are none), as only the app's own processes are listed there. Below that it reads
     * the top activity of the most recent task.
     */
    public String getForegroundPackage() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pack;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            pack = null;
            long lastUsed = 0;
            for (UsageStats stat : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DateUtils.DAY_IN_MILLIS, now)) {
                // Keeps the package with the latest last-used time: A at 1000 and B at 3000 give
                // B.
                if (stat.getLastTimeUsed() > lastUsed) {
                    lastUsed = stat.getLastTimeUsed();
                    pack = stat.getPackageName();
                }
            }
        }
        else {
            // Asks for the single most recent task and reads the package of its top activity.
            ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
            ComponentName cn = task.topActivity;
            pack = cn.getPackageName();
        }

        return pack;
    }
}
