/*
 * Tests the local store directly: the content provider's inserts, updates, queries and deletes
 * together with the change notifications it sends, and the DAOs' save, query and delete methods.
 * Offers and tasks are built by small factories that set every field the tables need, and tests
 * check the stored rows rather than any screen.
 */
package dalmenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import dalmenex.app.data.AppContentProvider;
import dalmenex.app.data.OfferDao;
import dalmenex.app.data.TaskDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.OfferTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreTest extends AppTestCase {

    /**
     * URIs reported to the observer registered by watch, in the order they arrive.
     */
    private final List<Uri> notified = new ArrayList<>();

    private void watch(Uri uri) {
        // Observes the URI and everything below it, so inserts that notify an item URI are
        // recorded too.
        app.getContentResolver().registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                notified.add(changed);
            }
        });
    }

    /**
     * Builds a task with the given id, offer, type and status; the name is derived from the id and
     * the other text fields are set so every column gets a value.
     */
    private OfferTask task(long id, long offerId, int type, int status) {
        OfferTask task = new OfferTask();
        task.setRowId(id);
        task.setOfferId(offerId);
        task.setName("task " + id);
        task.setType(type);
        task.setStatus(status);
        task.setInstruction("");
        task.setUrl("");
        return task;
    }

    private AppInfo offer(long id, String name) {
        AppInfo offer = new AppInfo();
        offer.setRowId(id);
        offer.setName(name);
        offer.setThumbnail("");
        offer.setCover("");
        offer.setInstruction("");
        // Each offer gets a package name made from its id.
        offer.setPackageName("com.example." + id);
        return offer;
    }

    @Test
    public void providerWritesAndNotifies() {
        ContentResolver resolver = app.getContentResolver();
        watch(AppContentProvider.OFFER_URI);
        Uri offer = resolver.insert(AppContentProvider.OFFER_URI, offer(5, "Five").toContentValues(true));
        // Inserting an offer returns its item URI, built from the offer's own id, and notifies
        // that same URI.
        assertEquals("content://dalmenex.app.provider/offer/5", offer.toString());
        assertEquals(Arrays.asList(offer), notified);
        assertEquals("vnd.android.cursor.item/dalmenex.app.provider.offer", resolver.getType(offer));

        notified.clear();
        Uri task = resolver.insert(AppContentProvider.TASK_URI, task(9, 5, 1, 0).toContentValues(true));
        // Inserting a task notifies the offer list URI rather than a task URI.
        assertEquals(Arrays.asList(AppContentProvider.OFFER_URI), notified);

        ContentValues status = new ContentValues();
        status.put("status", 1);
        // The update's selection is applied: the task's status is 0, so matching on 2 changes no
        // rows and matching on 0 changes one.
        assertEquals(0, resolver.update(task, status, "status = ?", new String[] {"2"}));
        assertEquals(1, resolver.update(task, status, "status = ?", new String[] {"0"}));
        try (Cursor cursor = resolver.query(task, null, "_id = 1", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, new OfferTask(cursor).getStatus());
            // The update stamps updated_at with a date and time in year-month-day
            // hours:minutes:seconds form.
            assertTrue(cursor.getString(cursor.getColumnIndex("updated_at")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }

        notified.clear();
        // A delete that matches no row sends no notification.
        assertEquals(0, resolver.delete(AppContentProvider.OFFER_URI, "_id = 6", null));
        assertTrue(notified.isEmpty());
        assertEquals(1, resolver.delete(AppContentProvider.TASK_URI, null, null));
        assertEquals(1, resolver.delete(AppContentProvider.OFFER_URI, null, null));
        try {
            // Insert is only accepted on a table URI; an item URI throws.
            resolver.insert(offer, new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void savesUpsertKeepingLocalProgress() {
        OfferDao offers = OfferDao.getInstance(app);
        TaskDao tasks = TaskDao.getInstance(app);
        offers.saveOffers(Arrays.asList(offer(1, "One")));
        // Tasks of types 1, 2, 6 and 4; only task 3 starts with status 1.
        tasks.saveTasks(Arrays.asList(task(1, 1, 1, 0), task(2, 1, 2, 0), task(3, 1, 6, 1), task(4, 1, 4, 0)));
        OfferTask used = (OfferTask) tasks.getTask(1);
        used.setUsedTime(30);
        tasks.updateTask(used);

        offers.saveOffers(Arrays.asList(offer(1, "One renamed")));
        // The second save repeats offer 1 with a new name and tasks 1 and 2 with new statuses;
        // tasks 3 and 4 are not in it.
        tasks.saveTasks(Arrays.asList(task(1, 1, 1, 1), task(2, 1, 2, 2)));

        assertEquals("One renamed", ((AppInfo) offers.getOffer(1)).getName());
        OfferTask kept = (OfferTask) tasks.getTask(1);
        // Task 1 keeps the used time and status 0 recorded on the device, while task 2 takes the
        // status 2 from the new save.
        assertEquals(30, kept.getUsedTime());
        assertEquals(0, kept.getStatus());
        assertEquals(2, ((OfferTask) tasks.getTask(2)).getStatus());
        // Only task 1 is pending: task 2 is completed and task 4, with type 4, is not counted.
        assertEquals(Arrays.asList(1L), ids(tasks.getPendingTasks()));
        assertEquals(Arrays.asList(3L), ids(tasks.getActiveTasks()));
        // The offer's tasks come back as 1, 2, 4, 3, which matches ascending type (1, 2, 4, 6);
        // tasks 3 and 4 survived the save that left them out.
        assertEquals(Arrays.asList(1L, 2L, 4L, 3L), ids(offers.getTasks(1)));
        assertNull(offers.getOfferByPackage("com.example.none"));

        // Deleting the offer also removes its tasks.
        offers.deleteOffer(offers.getOffer(1));
        assertNull(offers.getOffer(1));
        assertTrue(offers.getTasks(1).isEmpty());
    }

    private List<Long> ids(List<OfferTask> tasks) {
        List<Long> ids = new ArrayList<>();
        for (OfferTask task : tasks)
            ids.add(task.getRowId());
        return ids;
    }
}
