/*
 * Holds one app event as a Gson-mapped record and writes new events to the local events store. The
 * static add opens an EventsDataSource, inserts one row and closes the source again whether or not
 * the insert succeeded, so each call pays for its own open and close. The getters and setters fill
 * and read the instances that the store lists back.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.syvovo.doctorcphlebotomists.LocalDB.EventsDataSource;

import java.sql.Timestamp;

/**
 * An app event stored in the local events database until LocationSyncService sends it.
 */
public class AnalyticsEvent {

    /**
     * The class's full name is the log tag for failures in add.
     */
    private static final String TAG = AnalyticsEvent.class.getName();

    /**
     * This is the stored row id; it is the value passed to deleteEventById once an event is no
     * longer needed.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("event_time")
    @Expose
    private Timestamp eventTime;
    @SerializedName("event_type")
    @Expose
    private String eventType;
    @SerializedName("event_label")
    @Expose
    private String eventLabel;
    @SerializedName("event_description")
    @Expose
    private String eventDescription;

    /**
     * Empty constructor; the fields are filled through the setters or by Gson.
     */
    public AnalyticsEvent() {
    }

    /**
     * Stores one event. The columns are NOT NULL, so a null text is stored as "". A failure is
     * logged and otherwise ignored, so recording an event never breaks the caller.
     */
    public static void add(Context context, String eventType, String label, String description) {
        // Declared outside the try so that finally can close it; it stays null if the constructor
        // throws, and the null check in finally handles that case.
        EventsDataSource dataSource = null;
        try {
            dataSource = new EventsDataSource(context);
            dataSource.open();
            dataSource.createEvent(eventType == null ? "" : eventType, label == null ? "" : label,
                    description == null ? "" : description);
        } catch (Exception e) {
            Log.e(TAG, "Could not store event", e);
        } finally {
            if (dataSource != null) {
                dataSource.close();
            }
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Timestamp getEventTime() {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }
}
