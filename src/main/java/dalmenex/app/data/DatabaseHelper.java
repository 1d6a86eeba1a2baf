/*
 * Creates and versions the SQLite file that holds the offer and task tables, shared across the
 * process through a lazily built instance. Any change of schema version drops both tables and
 * builds them again, so all stored rows are lost on upgrade.
 */
package dalmenex.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private String tag = DatabaseHelper.class.getSimpleName();

    private final Context context;

    private static DatabaseHelper instance;

    /**
     * Keeps the first caller's context. Contexts passed in later calls are ignored once the
     * instance exists.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        // Schema version 4. Raising this number makes the framework call onUpgrade on the next
        // open.
        super(context, "main.db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE offer(name TEXT NOT NULL,thumbnail TEXT NOT NULL,cover TEXT NOT NULL,instruction TEXT NOT NULL,package_name TEXT NOT NULL,sort_order INTEGER DEFAULT 0,is_hot INTEGER DEFAULT 0,hot_text TEXT DEFAULT '',_id INTEGER PRIMARY KEY,created_at TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')),updated_at TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')))");

        // task.offer_id points to offer._id. Declaring _id as INTEGER PRIMARY KEY lets insert
        // return it as the row id.
        database.execSQL("CREATE TABLE task(offer_id INTEGER NOT NULL,name TEXT NOT NULL,type INTEGER NOT NULL,amount REAL NOT NULL,status INTEGER DEFAULT 0,error TEXT,instruction TEXT NOT NULL,url TEXT NOT NULL,session_timeout INTEGER DEFAULT 10,session_start_time DATETIME,use_time INTEGER DEFAULT 0,_order INTEGER DEFAULT 0,used_time INTEGER DEFAULT 0,_id INTEGER PRIMARY KEY,created_at TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')),updated_at TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int prev, int version) {
        // Ignores both version numbers, and every upgrade path goes through the drop-and-create in
        // recreateTables.
        recreateTables(database);
    }

    public void recreateTables(SQLiteDatabase database) {
        // A null argument opens the writable database, so the method can be called from outside an
        // open callback.
        if(null == database) {
            database = getWritableDatabase();
        }
        database.execSQL("DROP TABLE IF EXISTS offer");
        database.execSQL("DROP TABLE IF EXISTS task");
        onCreate(database);
    }
}
