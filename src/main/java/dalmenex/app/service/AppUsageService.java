/*
 * Tracks how long the apps behind pending offer tasks stay in the foreground and reports tasks
 * whose required use time has been reached. onStartCommand schedules a Timer task that first runs
 * after 500 ms and then every 5 s. Each run collects the package names of the pending tasks'
 * offers. On API 21 and later it sums daily usage stats over three days; below that it adds 5 s on
 * each run that finds the package in front. Finished tasks go to APIService through an updatetask
 * intent. With no pending tasks the run stops tracking and the service. The static usageTimer is
 * also cancelled from UsageStatsHelper.
 */
package dalmenex.app.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import dalmenex.app.app.MyApplication;
import dalmenex.app.data.OfferDao;
import dalmenex.app.data.TaskDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.OfferTask;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AppUsageService extends Service {
    final String tag = AppUsageService.class.getSimpleName();

    Context context;
    /**
     * Static so UsageStatsHelper can cancel it; each onStartCommand overwrites it with a new
     * Timer, and only the newest one is reachable here.
     */
    public static Timer usageTimer = null;
    TaskDao taskDao;
    OfferDao offerDao;

    public AppUsageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound; binding it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        taskDao = TaskDao.getInstance(context);
        offerDao = OfferDao.getInstance(context);

        usageTimer = new Timer();
        usageTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                List<OfferTask> tasks = taskDao.getPendingTasks();
                if (tasks.size() > 0) {
                    // Maps each package of a pending task to its foreground seconds, starting at
                    // 0; the containsKey check keeps one entry when several tasks share a package.
                    HashMap<String, Integer> foregroundMap = new HashMap<>();
                    for (OfferTask task : tasks) {
                        AppInfo offer = taskDao.getOfferByTask(task);
                        if (!foregroundMap.containsKey(offer.getPackageName()))
                            foregroundMap.put(offer.getPackageName(), 0);
                    }
                    Set<String> packages = foregroundMap.keySet();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                        final Date now = new Date();
                        // Foreground time over the last three days
                        List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now.getTime()-259200000L, now.getTime());
                        for (int i = 0; i < stats.size(); i++) {
                            UsageStats stat = stats.get(i);
                            if (packages.contains(stat.getPackageName())) {
                                // Milliseconds are cut to whole seconds per bucket before summing:
                                // buckets of 120500 ms and 60000 ms add 120 + 60 = 180 s.
                                int sec = (int) (stat.getTotalTimeInForeground() / 1000);
                                foregroundMap.put(stat.getPackageName(), foregroundMap.get(stat.getPackageName()) + sec);
                            }
                        }

                        for (String pack : packages) {
                            int time = foregroundMap.get(pack);
                            // Packages with no foreground time in the window are skipped, so no
                            // offer lookup is done for them.
                            if (time != 0) {
                                AppInfo offer = offerDao.getOfferByPackage(pack);
                                List<OfferTask> offerTasks = offerDao.getTasksByOffer(offer);
                                for (OfferTask offerTask : offerTasks) {
                                    if (offerTask.getStatus() == 0 && offerTask.isInstallType()) {
                                        // The three-day window rolls forward, so the sum can drop;
                                        // only a larger value is stored, which keeps used time
                                        // from going down. Example: stored 100, sum 180, so 180 is
                                        // saved, and with a use time of 150 the task is sent.
                                        if (offerTask.getUsedTime() < time) {
                                            offerTask.setUsedTime(time);
                                            taskDao.updateTask(offerTask);
                                            if (offerTask.getUseTime() <= offerTask.getUsedTime())
                                                sendTaskUpdate(offerTask);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        String pack = MyApplication.getInstance().getAppStateManager().getForegroundPackage();
                        if (packages.contains(pack)) {
                            AppInfo offer = offerDao.getOfferByPackage(pack);
                            List<OfferTask> offerTasks = offerDao.getTasksByOffer(offer);
                            for (OfferTask offerTask : offerTasks) {
                                if (offerTask.getStatus() == 0 && offerTask.isInstallType()) {
                                    // The 5 s step matches the 5000 ms period, so every run that
                                    // finds the package in front counts as one full period of use.
                                    offerTask.setUsedTime(offerTask.getUsedTime() + 5);
                                    taskDao.updateTask(offerTask);
                                    if (offerTask.getUseTime() <= offerTask.getUsedTime())
                                        sendTaskUpdate(offerTask);
                                }
                            }
                        }
                    }
                }
                else {
                    MyApplication.getInstance().getAppStateManager().stopTracking();
                    // Cancels this TimerTask; stopTracking above also cancels the static timer and
                    // asks the service to stop.
                    this.cancel();
                    stopSelf();
                }
            }
        }, 500, 5000);

        // A sticky restart passes a null intent, which this method never reads, so tracking
        // resumes with a fresh timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the task to APIService as a Serializable extra under the action and key that its
     * onHandleIntent checks.
     */
    private void sendTaskUpdate(OfferTask task) {
        Intent serviceIntent = new Intent(context, APIService.class);
        serviceIntent.setAction("dalmenex.app.service.action.updatetask");
        serviceIntent.putExtra("dalmenex.app.service.extra.task", task);
        context.startService(serviceIntent);
    }
}
