/*
 * Opens location.db at version 2 and creates the Location table on first open. The table holds a
 * time, a latitude, a longitude and a trip id per row. Any version change drops and rebuilds the
 * table, which loses the stored locations.
 */
package in.syvovo.doctorcphlebotomists.LocalDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocationSQLiteHelper extends SQLiteOpenHelper {

        public static final String LOCATION_TABLE = "Location";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_LOCATION_TIME = "location_time";
        /**
         * The value "latitide" matches the column name in DATABASE_CREATE; change both together or
         * queries will name a missing column.
         */
        public static final String COLUMN_LATITUDE = "latitide";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_TRIP_ID = "trip_id";

        public static final String DATABASE_NAME = "location.db";
        /**
         * An install still holding a version 1 database gets onUpgrade on its next open, so its
         * Location rows are dropped.
         */
        public static final int TABLE_VERSION = 2;


        // Database creation sql statement
        public static final String DATABASE_CREATE = " CREATE TABLE Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, location_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, latitide REAL NOT NULL, longitude REAL NOT NULL,trip_id INTEGER NOT NULL);";

            public LocationSQLiteHelper(Context context) {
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
            // IF EXISTS keeps this from failing when the table was never created. onCreate then
            // remakes it empty.
            db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE);
            onCreate(db);
        }
}
