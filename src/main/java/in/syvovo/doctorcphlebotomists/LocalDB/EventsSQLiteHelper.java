/*
 * Opens events.db at version 1 and creates the Event table on first open. A higher version drops
 * the table and builds it again, which loses every stored event. The column constants must match
 * the names in DATABASE_CREATE, because EventsDataSource builds its queries from the constants.
 */
package in.syvovo.doctorcphlebotomists.LocalDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventsSQLiteHelper extends SQLiteOpenHelper {

    public static final String EVENT_TABLE = "Event";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT_TIME = "event_time";
    public static final String COLUMN_EVENT_TYPE = "type";
    public static final String COLUMN_EVENT_LABEL = "label";
    public static final String COLUMN_EVENT_DESCRIPTION = "description";

    public static final String DATABASE_NAME = "events.db";
    /**
     * Raising this makes existing installs run onUpgrade on their next open, which wipes the
     * table.
     */
    public static final int TABLE_VERSION = 1;


    // Database creation sql statement
    public static final String DATABASE_CREATE = " CREATE TABLE Event(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, type TEXT NOT NULL, label TEXT NOT NULL,description TEXT NOT NULL);";

    public EventsSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, TABLE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("DATABSE", DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LocationSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when the table is missing. onCreate then runs the
        // same creation statement as a fresh install.
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
        onCreate(db);
    }
}
