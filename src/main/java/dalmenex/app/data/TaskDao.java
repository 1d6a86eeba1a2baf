/*
 * Reads and writes task rows, each tied to an offer by offer_id, mostly through the provider so
 * that observers of both tasks and offers are notified. saveTask merges a payload into an existing
 * task while keeping the locally tracked progress fields, and it inserts unknown tasks whole. The
 * provider's bulkInsert calls saveTask inside its transaction. Fixed status and type numbers
 * select the pending and active task lists.
 */
package dalmenex.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.BaseRecord;
import dalmenex.app.data.model.OfferTask;
import dalmenex.app.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskDao extends UriSource {

    private String tag = TaskDao.class.getSimpleName();
    private Context context;

    private static TaskDao instance;

    public TaskDao(Context context) {
        this.context = context;
    }

    /**
     * Built lazily once and shared. The context from the first call is kept.
     */
    public static TaskDao getInstance(Context context) {
        if (null == instance) {
            instance = new TaskDao(context);
        }
        return instance;
    }

    @Override
    Uri buildUri(long rowId) {
        return AppContentProvider.TASK_URI.buildUpon().appendPath(rowId+"").build();
    }

    public BaseRecord getTask(long id) {
        Cursor cursor = context.getContentResolver().query(buildUri(id), null, null, null, null);
        OfferTask task = null;

        // Returns null when the id has no row.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            task = new OfferTask(cursor);
        }
        cursor.close();

        return task;
    }

    public AppInfo getOfferById(long id) {
        // Uses the offer table URI with an _id selection, not the item URI, and returns null when
        // there is no match.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.OFFER_URI, null,
                "_id = " + id, null, null);
        AppInfo offer = null;

        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            offer = new AppInfo(cursor);
        }
        cursor.close();

        return offer;
    }

    public AppInfo getOfferByTask(OfferTask task) {
        return getOfferById(task.getOfferId());
    }

    public void updateTask(BaseRecord task) {
        // Goes through the task item URI. The provider adds updated_at and notifies both that URI
        // and the offer URI, even when 0 rows change.
        context.getContentResolver().update(buildUri(task.getRowId()), task.toContentValues(false), null, null);
    }

    public void deleteTask(BaseRecord record) {
        // Uses the table URI with an id selection, because the provider's delete rejects item
        // URIs.
        context.getContentResolver().delete(AppContentProvider.TASK_URI, "_id = " + record.getRowId(), null);
    }

    public long saveTask(ContentValues task) {
        // The values must hold _id, since getTask takes a primitive long.
        OfferTask oldTask = (OfferTask) getTask(task.getAsLong("_id"));
        long ret;

        if (null != oldTask) {
            // Keep the locally tracked progress of an existing task; only status 2 from the payload overrides it
            if(task.containsKey("_id")) {
                task.remove("_id");
            }

            // An incoming status of 0 or 1 is removed, so the stored status is kept, while status
            // 2 stays in the values and is written.
            if(task.containsKey("status") && task.getAsInteger("status") != 2) {
                task.remove("status");
            }

            if(task.containsKey("error")) {
                task.remove("error");
            }

            if(task.containsKey("used_time")) {
                task.remove("used_time");
            }

            if(task.containsKey("session_start_time")) {
                task.remove("session_start_time");
            }

            if(task.containsKey("created_at")) {
                task.remove("created_at");
            }

            task.put("updated_at", DateUtil.now());

            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
            // For example, the payload {_id 5, status 1, used_time 30, name "X"} for existing row
            // 5 writes only name and updated_at. The return value is the number of rows updated.
            ret = writableDatabase.update("task", task, "_id = " + oldTask.getRowId(), null);
        } else {
            // A new task is inserted with every payload field, including status, error and
            // used_time.
            task.put("created_at", DateUtil.now());
            task.put("updated_at", DateUtil.now());
            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
            ret = writableDatabase.insert("task", null, task);
        }

        return ret;
    }

    public void saveTasks(List<OfferTask> payload) {
        ContentValues[] tasks = new ContentValues[payload.size()];
        for (int i = 0; i < tasks.length; i++) {
            // The whole list goes in one bulkInsert call, so it is saved in one transaction.
            tasks[i] = payload.get(i).toContentValues(true);
        }
        insertBatch(tasks);
    }

    public void insertBatch(ContentValues[] values) {
        context.getContentResolver().bulkInsert(AppContentProvider.TASK_URI, values);
    }

    /**
     * Projection for the task queries and loader. Every name must exist in the task table.
     */
    public static final String[] TASK_COLUMNS = {
            "_id",
            "offer_id",
            "name",
            "type",
            "amount",
            "status",
            "error",
            "instruction",
            "url",
            "session_timeout",
            "session_start_time",
            "use_time",
            "used_time",
            "created_at",
            "updated_at",
            "_order",
    };

    public Cursor queryByOffer(AppInfo offer) {
        // No sort order is given, so rows come back in whatever order SQLite returns them.
        return context.getContentResolver().query(AppContentProvider.TASK_URI, TASK_COLUMNS,
                "offer_id = " + offer.getRowId(),
                null, null);
    }

    public Loader<Cursor> createLoader(AppInfo offer) {
        // Uses the same order as OfferDao.getTasks, with lower _order first and then lower type.
        return new CursorLoader(context, AppContentProvider.TASK_URI, TASK_COLUMNS,
                "offer_id = " + offer.getRowId(), null,
                "_order ASC, type ASC");
    }

    public List<OfferTask> getPendingTasks() {
        List<OfferTask> tasks = new ArrayList<OfferTask>();
        // Selects rows with status 0 and type 1 or 2. An empty list is returned when none match.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.TASK_URI, TASK_COLUMNS,
                "status = 0 AND ( type = 1 OR type = 2 )",
                null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (cursor.moveToNext()) {
                tasks.add(new OfferTask(cursor));
            }
            cursor.close();
        }

        return tasks;
    }

    public List<OfferTask> getActiveTasks() {
        List<OfferTask> tasks = new ArrayList<OfferTask>();
        // Selects rows with type 2 or 6 and status 1. Returns an empty list when none match.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.TASK_URI, TASK_COLUMNS,
                "( type = 2 OR type = 6 ) AND status = 1",
                null, null);
        while (cursor.moveToNext()) {
            tasks.add(new OfferTask(cursor));
        }

        cursor.close();
        return tasks;
    }

    public void updateStatus(long id, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        // Changes only the status column. The provider adds updated_at and also notifies offer
        // observers.
        context.getContentResolver().update(buildUri(id), contentValues, null, null);
    }


}
