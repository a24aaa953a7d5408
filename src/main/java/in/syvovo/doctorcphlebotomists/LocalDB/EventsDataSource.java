/*
 * Reads and writes the Event table of the events database and turns its rows into AnalyticsEvent
 * objects. The constructor only builds the helper; open() must run before any insert, delete or
 * query, because the database field stays null until then, and close() closes the helper.
 * createEvent stamps the current time, inserts a row, then reads that row back by its new id
 * through cursorToEvent. getAllEvents walks every row the same way.
 */
package in.syvovo.doctorcphlebotomists.LocalDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class EventsDataSource {

    private SQLiteDatabase database;
    private EventsSQLiteHelper dbHelper;
    /**
     * This order fixes the positions cursorToEvent reads: 0 id, 1 time, 2 type, 3 label, 4
     * description.
     */
    private String[] allColumns = { EventsSQLiteHelper.COLUMN_ID,
            EventsSQLiteHelper.COLUMN_EVENT_TIME,
            EventsSQLiteHelper.COLUMN_EVENT_TYPE,
            EventsSQLiteHelper.COLUMN_EVENT_LABEL,
            EventsSQLiteHelper.COLUMN_EVENT_DESCRIPTION};

    public EventsDataSource(Context context) {
        dbHelper = new EventsSQLiteHelper(context);
    }

    /**
     * On the first call this can create the database file, which runs the helper's onCreate.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public AnalyticsEvent createEvent(String eventype,String label,String description) {
        Time now = new Time();
        now.setToNow();
        java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(now.toMillis(true));
        ContentValues values = new ContentValues();
        // The time is stored as Timestamp text such as "2020-01-31 14:05:09.0", the format that
        // Timestamp.valueOf in cursorToEvent parses back.
        values.put(EventsSQLiteHelper.COLUMN_EVENT_TIME, currentTimestamp.toString());
        values.put(EventsSQLiteHelper.COLUMN_EVENT_TYPE, eventype);
        values.put(EventsSQLiteHelper.COLUMN_EVENT_LABEL, label);
        values.put(EventsSQLiteHelper.COLUMN_EVENT_DESCRIPTION,description);
        // Type, label and description are NOT NULL columns, so a null argument makes the insert
        // fail and return -1, and the lookup below then matches no row.
        long insertId = database.insert(EventsSQLiteHelper.EVENT_TABLE, null,
                values);

        // The row is read back so that the returned event carries the generated id.
        Cursor cursor = database.query(EventsSQLiteHelper.EVENT_TABLE,
                allColumns, EventsSQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        AnalyticsEvent newEvent = cursorToEvent(cursor);
        cursor.close();
        return newEvent;
    }

    /**
     * Only the event's id is used. If no row has that id, nothing is deleted and no error is
     * raised.
     */
    public void deleteEvent(AnalyticsEvent event) {
        long id = event.getId();
        System.out.println("Event deleted with id: " + id);
        database.delete(EventsSQLiteHelper.EVENT_TABLE, EventsSQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public void deleteEventById(long id) {

        System.out.println("Event deleted with id: " + id);
        database.delete(EventsSQLiteHelper.EVENT_TABLE, EventsSQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * The query has no filter or sort order. On an empty table, moveToFirst leaves the cursor
     * after the last row, so an empty list is returned.
     */
    public List<AnalyticsEvent> getAllEvents() {
        List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();

        Cursor cursor = database.query(EventsSQLiteHelper.EVENT_TABLE,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AnalyticsEvent event = cursorToEvent(cursor);
            events.add(event);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return events;
    }

    /**
     * Reads by position, not by name. Timestamp.valueOf throws IllegalArgumentException if the
     * stored time text is not in its format.
     */
    private AnalyticsEvent cursorToEvent(Cursor cursor) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setId(cursor.getLong(0));
        event.setEventTime(Timestamp.valueOf(cursor.getString(1)));
        event.setEventType(cursor.getString(2));
        event.setEventLabel(cursor.getString(3));
        event.setEventDescription(cursor.getString(4));
        return event;
    }
}
