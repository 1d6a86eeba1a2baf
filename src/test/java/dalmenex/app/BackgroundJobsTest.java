/*
 * Checks the app's background work after a real sign-in and sync: app usage tracking that credits
 * a task, the handling of package installs, push messages that notify, update tasks and reward,
 * and the floating review overlay. Usage, installs and pushes are simulated through Robolectric
 * shadows and direct service starts. The task ids 11 and 21 and the packages used here come from
 * the offers that the sync fetches from the server.
 */
package dalmenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import dalmenex.app.activity.MainActivity;
import dalmenex.app.activity.OfferDetailActivity;
import dalmenex.app.data.TaskDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.OfferTask;
import dalmenex.app.gcm.MyGcmListenerService;
import dalmenex.app.service.APIService;
import dalmenex.app.service.AppUsageService;
import dalmenex.app.service.FloatingViewService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class BackgroundJobsTest extends AppTestCase {

    private void used(String packageName, long millis) {
        // Records one daily usage entry for the package, spanning from a minute ago to a second
        // ago, with the given milliseconds in the foreground.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setTotalTimeInForeground(millis).build());
    }

    private OfferTask task(long id) {
        // Reads the task back from the database on every call, so polling sees updates that other
        // threads write.
        return (OfferTask) TaskDao.getInstance(app).getTask(id);
    }

    @Test
    public void usageReachingUseTimeIsCredited() throws Exception {
        signIn("9876543210");
        sync();
        // 70500 ms is stored as 70 seconds and 50000 ms as 50, as the later wait shows. Only Word
        // Quest's task then reaches its use time; Pocket Ledger's task needs two minutes.
        used("com.example.wordquest", 70500);
        used("com.example.pocketledger", 50000);

        app.getAppStateManager().startTracking();
        // Starting tracking queues AppUsageService, which is then run as the system would run it.
        runService(AppUsageService.class, nextService(AppUsageService.class));
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] sent = {null};
        waitFor(() -> (sent[0] = nextService(APIService.class)) != null);
        waitFor(() -> task(11).getUsedTime() == 70 && task(21).getUsedTime() == 50);
        Intent update = sent[0];
        // Only task 11 crossed its threshold, so the single update request carries that task, and
        // no second APIService start follows.
        assertEquals(11, ((OfferTask) update.getSerializableExtra("dalmenex.app.service.extra.task")).getRowId());
        assertNull(nextService(APIService.class));

        runService(APIService.class, update);
        // The server credits the task's reward to the user's wallet; the next sync then brings
        // back the completed status 2 and the wallet of 10, while task 21 stays at 0.
        waitFor(() -> server.user("9876543210").walletAmount == 10);
        sync();
        assertEquals(2, task(11).getStatus());
        assertEquals(0, task(21).getStatus());
        assertEquals(10f, app.getSession().getWalletAmount(), 0);
    }

    @Test
    public void trackingStopsWithNoPendingTask() {
        // With no sign-in there are no pending tasks, so the started service has nothing to track
        // and should stop itself.
        app.getAppStateManager().startTracking();
        AppUsageService service = runService(AppUsageService.class, nextService(AppUsageService.class));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The system's PACKAGE_ADDED broadcast, handed to the receivers that the manifest registers for it. */
    private void installed(String packageName) {
        // The data URI names the installed package, as the system's broadcast does.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Exactly one manifest receiver must handle the broadcast; it is called directly with the
        // app as its context.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, intent);
    }

    @Test
    public void playStoreInstallOfAnOfferShowsItsTask() throws Exception {
        signIn("9876543210");
        sync();
        for (String name : new String[] {"com.example.wordquest", "com.example.pocketledger"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Only Word Quest is marked as installed by com.android.vending; Pocket Ledger gets
        // another installer so the test can check that such installs are ignored.
        app.getPackageManager().setInstallerPackageName("com.example.wordquest", "com.android.vending");
        app.getPackageManager().setInstallerPackageName("com.example.pocketledger", "com.example.otherstore");

        installed("com.example.pocketledger");
        // An install from the other installer opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        installed("com.example.wordquest");
        // The toast names the app, its use time in seconds and the reward amount.
        assertEquals("Use Word Quest for 60 seconds to get \u20b910.0 credits.", ShadowToast.getTextOfLatestToast());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.wordquest", ((AppInfo) detail.getSerializableExtra("offer")).getPackageName());
    }

    private void push(String from, String type, String... extras) {
        // Messages from a topic carry a null type; the extras are read as key and value pairs, so
        // their count has to be even.
        Intent message = new Intent(app, MyGcmListenerService.class).putExtra("from", from).putExtra("type", type);
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagesNotifyUpdateAndReward() throws Exception {
        signIn("9876543210");
        sync();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("/topics/global", null, "title", "News", "message", "New offers are in");
        // A direct message of type 0 with an empty body shows no notification, so only the topic
        // message is counted below.
        push("1234", "0", "title", "Hello", "message", "");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New offers are in", shadowOf(shown.get(0)).getContentText());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_from_notification", false));

        // Type 1 marks the named task as completed, status 2.
        push("1234", "1", "task_id", "21");
        assertEquals(2, task(21).getStatus());

        // Type 2 adds the amount to the wallet and shows a second notification.
        push("1234", "2", "amount", "7.5", "title", "Reward", "message", "You earned 7.5");
        assertEquals(7.5f, app.getSession().getWalletAmount(), 0);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification notification : shadowOf(manager).getAllNotifications())
            assertFalse(shadowOf(notification.contentIntent).isCanceled());
    }

    private void touch(View view, int action, float x, float y) {
        // Down and event times of 0 and a meta state of 0; only the action and position matter to
        // the overlay.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void reviewOverlayExpandsCollapsesMovesAndCloses() {
        Intent intent = new Intent(app, FloatingViewService.class).putExtra("reviewSuggestion", "Rate it five stars");
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The service adds one overlay view to the window manager when it starts; it is the first
        // view the shadow holds.
        View overlay = windows.getViews().get(0);
        View collapsed = overlay.findViewById(R.id.collapse_view);
        View expanded = overlay.findViewById(R.id.expanded_container);
        assertEquals("Rate it five stars", ((android.widget.TextView) overlay.findViewById(R.id.suggestionTextTV)).getText().toString());
        // The same overlay must keep working after the restart that carries no intent, so the
        // later steps reuse the view fetched above.
        service.onStartCommand(null, 0, 2); // a sticky restart

        // The finger moves 2 pixels between down and up, which counts as a tap and expands the
        // overlay.
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        touch(overlay, MotionEvent.ACTION_UP, 12, 12);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.GONE, collapsed.getVisibility());

        overlay.findViewById(R.id.close_btn_expanded).performClick();
        assertEquals(View.GONE, expanded.getVisibility());

        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        // The drag moves 30 pixels right and 40 down; the asserted 30 and 140 fit a window that
        // started at x 0, y 100 and follows the finger's offset, and after the drag it stays
        // collapsed.
        touch(overlay, MotionEvent.ACTION_MOVE, 40, 50);
        touch(overlay, MotionEvent.ACTION_UP, 40, 50);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(140, params.y);
        assertEquals(View.VISIBLE, collapsed.getVisibility());

        overlay.findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
