/*
 * Reads and writes offer rows and their tasks, mostly through the content resolver and the
 * provider's URIs so that observers are notified. saveOffer instead writes straight to the
 * database: the provider's bulkInsert calls it inside its own transaction and sends the
 * notification afterwards. saveOffer merges a payload into an existing row by id, keeping the
 * row's id and creation time, or inserts it as a new row. Lookups return null when no row matches,
 * and task lists come back in _order then type order.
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

public class OfferDao extends UriSource{

    private String tag = OfferDao.class.getSimpleName();
    private Context context;

    private static OfferDao instance;

    public OfferDao(Context context) {
        this.context = context;
    }

    /**
     * Built lazily once and shared, and the context from the first call is the one used for every
     * later query.
     */
    public static OfferDao getInstance(Context context) {
        if (null == instance) {
            instance = new OfferDao(context);
        }
        return instance;
    }

    @Override
    Uri buildUri(long rowId) {
        return AppContentProvider.OFFER_URI.buildUpon().appendPath(rowId+"").build();
    }

    public BaseRecord getOffer(long id) {
        Cursor cursor = context.getContentResolver().query(buildUri(id), null, null, null, null);
        AppInfo offer = null;

        // Returns null when the id has no row.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            offer = new AppInfo(cursor);
        }
        cursor.close();

        return offer;
    }

    public List<OfferTask> getTasks(long offerId) {
        // The offer id is put straight into the selection, and the sort order puts lower _order
        // first, then lower type.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.TASK_URI, null,
                "offer_id = " + offerId, null, "_order ASC, type ASC");
        List<OfferTask> tasks = new ArrayList<OfferTask>();

        while (cursor.moveToNext()) {
            tasks.add(new OfferTask(cursor));
        }

        cursor.close();
        return tasks;
    }

    public List<OfferTask> getTasksByOffer(AppInfo offer) {
        return getTasks(offer.getRowId());
    }

    public void deleteOffer(BaseRecord offer) {
        // Deletes the offer, then its tasks, as two separate provider calls. Each call sends its
        // own notification.
        context.getContentResolver().delete(AppContentProvider.OFFER_URI, "_id = " + offer.getRowId(), null);
        context.getContentResolver().delete(AppContentProvider.TASK_URI, "offer_id = " + offer.getRowId(), null);
    }

    public long saveOffer(ContentValues offer) {
        // The values must hold _id. getOffer takes a primitive long, so a missing _id fails when
        // it is unboxed.
        AppInfo oldOffer = (AppInfo) getOffer(offer.getAsLong("_id"));
        long ret;

        if (null != oldOffer) {
            // For an existing row, _id and created_at are removed so that the update keeps the
            // row's original id and creation time.
            if(offer.containsKey("_id")) {
                offer.remove("_id");
            }

            if(offer.containsKey("created_at")) {
                offer.remove("created_at");
            }

            offer.put("updated_at", DateUtil.now());

            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
            // Returns the number of rows updated here, but the new row id on the insert path.
            // bulkInsert only tells the two apart from -1.
            ret = writableDatabase.update("offer", offer, "_id = " + oldOffer.getRowId(), null);
        } else {
            // The payload's _id is kept, so the incoming id becomes the local row id.
            offer.put("created_at", DateUtil.now());
            offer.put("updated_at", DateUtil.now());

            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
            // Writes with no notifyChange, because bulkInsert notifies once after its loop.
            ret = writableDatabase.insert("offer", null, offer);
        }

        return ret;
    }

    public void saveOffers(List<AppInfo> payload) {
        ContentValues[] offers = new ContentValues[payload.size()];
        for (int i = 0; i < offers.length; i++) {
            // The records are sent as one bulkInsert call, so the provider saves them all in a
            // single transaction.
            offers[i] = payload.get(i).toContentValues(true);
        }
        insertBatch(offers);
    }

    public void insertBatch(ContentValues[] values) {
        context.getContentResolver().bulkInsert(AppContentProvider.OFFER_URI, values);
    }

    /**
     * Projection shared by the loader and the list queries. Every name must exist in the offer
     * table, or the query fails.
     */
    public static final String[] OFFER_COLUMNS = {
            "_id",
            "name",
            "thumbnail",
            "cover",
            "instruction",
            "package_name",
            "sort_order",
            "is_hot",
            "hot_text",
            "created_at",
            "updated_at",
    };

    public Loader<Cursor> createLoader() {
        // Highest sort_order first. The provider registers the cursor on OFFER_URI, so the loader
        // reloads after offer or task writes.
        return new CursorLoader(context, AppContentProvider.OFFER_URI, OFFER_COLUMNS,
                null, null, "sort_order DESC");
    }

    public Cursor queryAll() {
        return context.getContentResolver().query(AppContentProvider.OFFER_URI, OFFER_COLUMNS,
                null, null, "sort_order DESC");
    }

    public AppInfo getOfferByPackage(String packageName) {
        Cursor cursor = context.getContentResolver().query(AppContentProvider.OFFER_URI, OFFER_COLUMNS,
                "package_name = ?", new String[]{packageName}, null);
        AppInfo offer;

        // Returns null when there is no match. If several rows share the package name, only the
        // first one returned is used.
        if (cursor.getCount() == 0) {
            cursor.close();
            offer = null;
        } else {
            cursor.moveToFirst();
            offer = new AppInfo(cursor);
            cursor.close();
        }

        return offer;
    }
}
