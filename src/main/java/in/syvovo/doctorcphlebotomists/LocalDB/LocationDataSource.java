package in.syvovo.doctorcphlebotomists.LocalDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import in.syvovo.doctorcphlebotomists.models.Location;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Location table. open() must be called before any insert, query or delete, because
 * database stays null until then.
 */
public class LocationDataSource {

    private SQLiteDatabase database;
    private LocationSQLiteHelper dbHelper;
    /**
     * This order fixes the indexes cursorToLocation reads: 0 id, 1 time, 2 latitude, 3 longitude,
     * 4 trip id.
     */
    private String[] allColumns = { LocationSQLiteHelper.COLUMN_ID,
            LocationSQLiteHelper.COLUMN_LOCATION_TIME,
            LocationSQLiteHelper.COLUMN_LATITUDE,
            LocationSQLiteHelper.COLUMN_LONGITUDE,
            LocationSQLiteHelper.COLUMN_TRIP_ID};

    public LocationDataSource(Context context) {
        dbHelper = new LocationSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createLocation(long timeMillis, double latitude, double longitude, long tripId) {
        ContentValues values = new ContentValues();
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", which Timestamp.valueOf parses back
        // in cursorToLocation.
        values.put(LocationSQLiteHelper.COLUMN_LOCATION_TIME, new Timestamp(timeMillis).toString());
        values.put(LocationSQLiteHelper.COLUMN_LATITUDE, latitude);
        values.put(LocationSQLiteHelper.COLUMN_LONGITUDE, longitude);
        values.put(LocationSQLiteHelper.COLUMN_TRIP_ID, tripId);
        database.insert(LocationSQLiteHelper.LOCATION_TABLE, null, values);
    }

    /**
     * Returns the number of rows deleted: 1, or 0 when no row has that id.
     */
    public int deleteLocationById(long id) {
        return database.delete(LocationSQLiteHelper.LOCATION_TABLE, LocationSQLiteHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public List<Location> getAllLocations() {
        List<Location> locations = new ArrayList<Location>();

        Cursor cursor = database.query(LocationSQLiteHelper.LOCATION_TABLE,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            locations.add(cursorToLocation(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return locations;
    }

    private Location cursorToLocation(Cursor cursor) {
        Location location = new Location();
        location.setId(cursor.getLong(0));
        location.setLocationTime(Timestamp.valueOf(cursor.getString(1)));
        location.setLatitude(cursor.getDouble(2));
        location.setLongitude(cursor.getDouble(3));
        location.setTripId(cursor.getLong(4));
        return location;
    }
}
