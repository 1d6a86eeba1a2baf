/*
 * Exposes the offer and task SQLite tables through content URIs, each with a whole-table form and
 * a single-row form ending in a numeric id. Every operation maps the URI to one of four match
 * codes, works on the shared DatabaseHelper database, and then calls notifyChange so that cursors
 * and loaders reload. Writes to tasks also notify the offer URI, so screens that observe offers
 * refresh when their tasks change. Insert and update set timestamps themselves, while bulkInsert
 * hands each row to OfferDao or TaskDao inside one transaction, and those DAOs decide per row
 * between update and insert.
 */
package dalmenex.app.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import dalmenex.app.app.MyApplication;
import dalmenex.app.util.DateUtil;

public class AppContentProvider extends ContentProvider {

    public static final Uri OFFER_URI = Uri.parse("content://dalmenex.app.provider/offer");
    public static final Uri TASK_URI = Uri.parse("content://dalmenex.app.provider/task");
    /**
     * Match codes returned by uriMatcher, which every switch below branches on. They must stay
     * distinct from each other and from UriMatcher.NO_MATCH (-1), which falls to the default
     * branch and throws.
     */
    private final int OFFER_DIR = 1;
    private final int OFFER_ITEM = 2;
    private final int TASK_DIR = 3;
    private final int TASK_ITEM = 4;
    private final UriMatcher uriMatcher;
    private String tag = AppContentProvider.class.getSimpleName();

    {
        // Runs during construction, before onCreate, so the final matcher exists before any
        // request arrives.
        uriMatcher = buildUriMatcher();
    }

    private UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = "dalmenex.app.provider";

        matcher.addURI(authority, "offer", OFFER_DIR);
        // The "#" wildcard matches only a numeric segment, so offer/12 gives OFFER_ITEM while
        // offer/abc gives NO_MATCH and is rejected.
        matcher.addURI(authority, "offer/#", OFFER_ITEM);
        matcher.addURI(authority, "task", TASK_DIR);
        matcher.addURI(authority, "task/#", TASK_ITEM);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here, because each operation fetches the database from the
        // DatabaseHelper singleton when it runs.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String matchedType;

        // The dir types describe a URI that returns many rows, and the item types describe a URI
        // that returns one row.
        switch (uriMatcher.match(uri)) {
            case OFFER_DIR:
                matchedType = "vnd.android.cursor.dir/dalmenex.app.provider.offer";
                break;
            case OFFER_ITEM:
                matchedType = "vnd.android.cursor.item/dalmenex.app.provider.offer";
                break;
            case TASK_DIR:
                matchedType = "vnd.android.cursor.dir/dalmenex.app.provider.task";
                break;
            case TASK_ITEM:
                matchedType = "vnd.android.cursor.item/dalmenex.app.provider.task";
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        return matchedType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = DatabaseHelper.getInstance(getContext()).getReadableDatabase();
        Cursor cursor;

        switch (uriMatcher.match(uri)) {
            case OFFER_DIR:
                cursor = database.query("offer", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case OFFER_ITEM:
                // Path segment 0 is the table name and segment 1 is the id, so offer/7 queries
                // "_id = 7". For item URIs the caller's selection, arguments and sort order are
                // ignored.
                cursor = database.query("offer", projection, "_id = " + uri.getPathSegments().get(1),
                        null, null, null, null);
                break;
            case TASK_DIR:
                cursor = database.query("task", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case TASK_ITEM:
                cursor = database.query("task", projection, "_id = " + uri.getPathSegments().get(1),
                        null, null, null, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        // Registers the cursor on this URI so that it reloads when a write method below calls
        // notifyChange for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        Uri insertedUri;

        // The caller's ContentValues is changed in place, and both stamps are added before the URI
        // is checked.
        values.put("created_at", DateUtil.now());
        values.put("updated_at", DateUtil.now());

        switch (uriMatcher.match(uri)) {
            case OFFER_DIR:
                long id = database.insert("offer", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so any id that is not positive
                // becomes an SQLException instead of a bogus row URI.
                if (id > 0) {
                    insertedUri = ContentUris.withAppendedId(OFFER_URI, id);
                } else {
                    throw new SQLException("Failed to insert row : " + uri);
                }
                break;
            case TASK_DIR:
                id = database.insert("task", null, values);

                if (id > 0) {
                    insertedUri = ContentUris.withAppendedId(TASK_URI, id);
                    // Also tells offer observers that something changed, because a new task
                    // belongs to an offer.
                    getContext().getContentResolver().notifyChange(OFFER_URI, null);
                } else {
                    throw new SQLException("Failed to insert row : " + uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        getContext().getContentResolver().notifyChange(insertedUri, null);
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // Only whole-table URIs are accepted, so callers remove single rows by passing an "_id =
        // n" selection to the dir URI.
        int rows = 0;

        switch (uriMatcher.match(uri)) {
            case OFFER_DIR:
                rows = database.delete("offer", selection, selectionArgs);
                break;
            case TASK_DIR:
                rows = database.delete("task", selection, selectionArgs);
                // Notifies when a null selection has cleared the whole table or when at least one
                // row was removed. For example, the selection "_id = 5" with no matching row sends
                // no notification.
                if (selection == null || rows != 0) {
                    getContext().getContentResolver().notifyChange(OFFER_URI, null);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        if (selection == null || rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        int c = 0;
        String table;
        // Stays true for the task branches, so offer observers are notified after every task
        // update, even one that changed 0 rows.
        boolean notifyForOfferTable = true;

        values.put("updated_at", DateUtil.now());

        switch (uriMatcher.match(uri)) {
            case OFFER_DIR:
                table = "offer";
                notifyForOfferTable = false;
                break;
            case OFFER_ITEM:
                String id = uri.getPathSegments().get(1);
                // Combines the URI id with any caller filter. For example, task/3 with the
                // selection "status = 0" becomes "_id=3 AND (status = 0)".
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                notifyForOfferTable = false;
                table = "offer";
                break;
            case TASK_DIR:
                table = "task";
                break;
            case TASK_ITEM:
                id = uri.getPathSegments().get(1);
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                table = "task";
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        // If the update fails, it is reported through MyApplication and c stays 0, so the caller
        // gets 0 and no notification is sent for the URI.
        try {
            c = writableDatabase.update(table, values, selection, selectionArgs);
        } catch (Exception e) {
            MyApplication.getInstance().reportException(e);
        }

        if (c > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        if (notifyForOfferTable) {
            getContext().getContentResolver().notifyChange(OFFER_URI, null);
        }

        return c;
    }

    /**
     * The DAOs run through the same singleton helper, so their writes join this transaction and
     * are committed together. A row is counted unless its save returned -1. An update returns its
     * row count, so an existing row counts even when that count is 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsCreated = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case OFFER_DIR:
                db.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        long newID = OfferDao.getInstance(getContext()).saveOffer(cv);
                        if (-1L != newID)
                            rowsCreated++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Observers are notified once, after the whole batch is committed, and not once
                // per row.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TASK_DIR:
                db.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        long newID = TaskDao.getInstance(getContext()).saveTask(cv);
                        if (-1L != newID)
                            rowsCreated++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(OFFER_URI, null);
                break;
            default:
                // Any other URI, including item URIs, goes to ContentProvider's default, which
                // calls insert once per value. For item URIs that insert throws.
                return super.bulkInsert(uri, values);
        }

        return rowsCreated;
    }

}
