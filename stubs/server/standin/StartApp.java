package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dalmenex.app.R;
import dalmenex.app.activity.LaunchActivity;
import dalmenex.app.app.AppConfig;
import dalmenex.app.app.MyApplication;
import dalmenex.app.sync.SyncAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app on Robolectric (its host here) as its launcher does, with the server stand-in on
 * loopback, walks through sign-in by SMS, a sync and the offer screens, and prints what each screen
 * shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<String> texts = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer("stubs/offers.json", text -> {
            synchronized (texts) {
                texts.add(text);
            }
        });
        AppConfig.SERVER_URL = server.baseUrl() + "api/";
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        Activity login = open(shadowOf(app).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.mobile_number)).setText("9876543210");
        login.findViewById(R.id.send_button).performClick();
        waitFor(() -> !texts.isEmpty());
        app.sendBroadcast(SmsNetwork.smsReceived("DM-DLMNEX", texts.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = shadowOf(app).getNextStartedService();
        while (!register.getComponent().getClassName().equals(dalmenex.app.service.APIService.class.getName()))
            register = shadowOf(app).getNextStartedService();
        // Robolectric only records services started by startService, so APIService is built here
        // and its start command is run directly, where Android would create and start the service
        // itself.
        Robolectric.buildService(dalmenex.app.service.APIService.class, register).create().startCommand(0, 1);
        waitFor(() -> login.isFinishing());
        System.out.println("Signed in: " + app.getLoginManager().getAccount());

        Intent main = shadowOf(login).getNextStartedActivity();
        // The sync runs at once on a plain thread with a null provider client, whereas Android's
        // sync manager schedules onPerformSync and passes a ContentProviderClient for the
        // authority.
        Thread sync = new Thread(() -> new SyncAdapter(app, true).onPerformSync(app.getLoginManager().getAccount(), new Bundle(),
                app.getString(R.string.authority), null, new SyncResult()));
        sync.start();
        sync.join();
        waitFor(() -> app.getSession().getOfferFetchTime() != 0);
        Activity mainActivity = open(main);

        ViewGroup offers = (ViewGroup) mainActivity.findViewById(R.id.offer_list);
        View first = offers.getChildAt(0);
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, first.getLeft() + 1, first.getTop() + 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1, 0);
        offers.dispatchTouchEvent(down);
        offers.dispatchTouchEvent(up);
        open(shadowOf(mainActivity).getNextStartedActivity());
        server.stop();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        show(activity);
        return activity;
    }

    private void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
