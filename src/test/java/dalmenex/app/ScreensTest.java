/*
 * Drives the main offer list and the offer detail screen against data from a real sign-in and
 * sync. The main screen is checked for row order, for live updates from session changes and
 * provider inserts, and for opening the tapped offer. The detail screen's three tasks are tapped
 * in turn; each task type starts its own activity and, for some types, a service.
 */
package dalmenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalmenex.app.activity.MainActivity;
import dalmenex.app.activity.OfferDetailActivity;
import dalmenex.app.data.AppContentProvider;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.service.AppUsageService;
import dalmenex.app.service.FloatingViewService;
import dalmenex.app.sync.SyncAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestCase {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and, 50 ms later, an up at a point 5 pixels inside the row's top-left corner.
     * The list turns this pair into an item click; a single event would not.
     */
    private void tap(ViewGroup list, int position) {
        View row = list.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
    }

    @Test
    public void mainListsOffersByOrderAndOpensTheTappedOne() throws Exception {
        signIn("9876543210");
        sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = main.findViewById(R.id.offer_list);
        // Rows appear once the list's loader delivers, so the test polls.
        waitFor(() -> list.getChildCount() == 2);
        // The main activity registers itself as the sync listener when it is created.
        assertSame(main, SyncAdapter.callback);
        assertEquals("Pocket Ledger", text(list.getChildAt(0), R.id.name));
        assertEquals("Word Quest", text(list.getChildAt(1), R.id.name));
        assertEquals("Hot: \u20b910", text(list.getChildAt(1), R.id.hot_text));
        assertNotNull(main.findViewById(R.id.banner));

        app.getSession().addReward(5);
        // Adding a reward to the session updates the wallet label without any further looper pass.
        assertEquals("Wallet: \u20b95.0", ((TextView) main.findViewById(R.id.wallet_amount)).getText().toString());

        // Fields left out of the values are filled in before the insert goes through the provider,
        // as a sync would write it.
        ContentValues offer = new AppInfo().toContentValues(false);
        offer.put("name", "New Offer");
        offer.put("thumbnail", "");
        offer.put("cover", "");
        offer.put("instruction", "");
        offer.put("package_name", "com.example.newoffer");
        offer.put("sort_order", 30);
        app.getContentResolver().insert(AppContentProvider.OFFER_URI, offer);
        // The provider's change notification reloads the list; the new offer with sort_order 30
        // lands at the top.
        waitFor(() -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.name).equals("New Offer"));

        // Word Quest moved to the third row after the insert, so position 2 opens it.
        tap(list, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Word Quest", ((AppInfo) detail.getSerializableExtra("offer")).getName());
    }

    @Test
    public void offerTasksActByType() throws Exception {
        signIn("9876543210");
        sync();
        AppInfo offer = dalmenex.app.data.OfferDao.getInstance(app).getOfferByPackage("com.example.pocketledger");
        Activity detail = Robolectric.buildActivity(OfferDetailActivity.class,
                new Intent(app, OfferDetailActivity.class).putExtra("offer", offer)).setup().get();
        ViewGroup tasks = detail.findViewById(R.id.task_list);
        // Pocket Ledger has three tasks, one for each behaviour tapped below.
        waitFor(() -> tasks.getChildCount() == 3);
        assertEquals("Pocket Ledger", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Install and use for 2 minutes", text(tasks.getChildAt(0), R.id.name));
        assertEquals("\u20b98.0", text(tasks.getChildAt(0), R.id.amount));
        assertEquals("Pending", text(tasks.getChildAt(0), R.id.status));
        // The second task's row shows the referral icon.
        assertEquals(R.drawable.ic_refer_white_48dp, shadowOf(((android.widget.ImageView) tasks.getChildAt(1)
                .findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        tap(tasks, 0);
        // The use task opens the app's page for viewing and starts usage tracking.
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
        assertNotNull(nextService(AppUsageService.class));

        tap(tasks, 1);
        // The referral task opens a chooser; the wrapped share intent carries the session's
        // referral message followed by a link ending in the user's referral code.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getSession().getReferralMessage() + " https://app.example/r/" + app.getSession().getReferralCode(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The review task opens the store page for the offer's package and starts the overlay that
        // shows the review suggestion.
        tap(tasks, 2);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.pocketledger",
                shadowOf(detail).getNextStartedActivity().getDataString());
        Intent overlay = nextService(FloatingViewService.class);
        assertTrue(overlay.getStringExtra("reviewSuggestion").startsWith("Give Pocket Ledger five stars"));
    }
}
