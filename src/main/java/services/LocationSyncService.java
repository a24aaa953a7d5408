/*
 * Pushes locally stored locations, and after them analytics events, to the server in batches of
 * 100, deleting local rows the server acknowledges. syncLocation reads all locations and, if there
 * are any, hands them to postLocationsToServer. That method sends the first chunk and, on success,
 * deletes the returned ids, drops the chunk and calls itself on the rest. Once no chunks remain it
 * moves on to events, which postEventsToServer sends the same way. With no locations, syncLocation
 * goes straight to events. An unsuccessful result, a network failure or running out of work ends
 * in stopSync, which stops the service.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.LocalDB.EventsDataSource;
import in.syvovo.doctorcphlebotomists.LocalDB.LocationDataSource;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.AddEventResult;
import in.syvovo.doctorcphlebotomists.models.AddLocationResult;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.Location;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationSyncService extends Service {


    public static final String TAG = "LocationSyncService";

    /**
     * The system instantiates services through a public no-argument constructor.
     */
    public LocationSyncService() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onSTartCommand fired ...............");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "Location Sync Service on start called");
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        } else {
            syncLocation();
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "Location Sync Service on destroy called");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * All locations are read at once and split into chunks of 100. For example, 250 stored rows
     * become chunks of 100, 100 and 50, which are sent one after another.
     */
    private void syncLocation() {
        final Context context = getApplicationContext();
        //Get all stored locations and send them to the server in batches of 100.
        LocationDataSource locationDataSource = new LocationDataSource(context);
        locationDataSource.open();
        List<Location> locations = locationDataSource.getAllLocations();
        locationDataSource.close();
        Log.d(TAG, "Locations to push - " + locations.size());
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "Locations to push - " + locations.size());
        if(locations.size() != 0) {
            Log.d(TAG, "Pushing Locations to server");
            List<List<Location>> chunks = splitLists(locations, 100);
            postLocationsToServer(chunks);
        } else {
            Log.d(TAG, "No locaitons to sync");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "No Locations to push");
            EventsDataSource eventsDataSource = new EventsDataSource(context);
            eventsDataSource.open();
            List<AnalyticsEvent> analyticsEvents = eventsDataSource.getAllEvents();
            eventsDataSource.close();
            Log.d(TAG, "Events to push - " + analyticsEvents.size());
            // This is the same events step that postLocationsToServer runs when no chunks remain.
            // When locations exist, events are reached only after every location chunk has
            // succeeded.
            if(analyticsEvents.size() != 0) {
                Log.d(TAG, "Pushing Events to server");
                List<List<AnalyticsEvent>> chunks = splitEvents(analyticsEvents, 100);
                postEventsToServer(chunks);
            } else {
                Log.d(TAG, "No Events to sync");
                stopSync();
            }
        }
    }

    /**
     * Only the head of locationChunks is sent, and the next call happens from the success
     * callback. The list is mutated, so it must be modifiable, like the ArrayList returned by
     * splitLists. An empty list moves on to events.
     */
    public void postLocationsToServer(final List<List<Location>> locationChunks) {

        final Context context = getApplicationContext();
        // A new adapter and service proxy are built on each call, which means once per chunk.
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.AddLocationService addLocationService = restAdapter.create(SyvoVoApi.AddLocationService.class);

        Log.d("The size of the", String.valueOf(locationChunks.size()));
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "Pushing locations Batch size - " + String.valueOf(locationChunks.size()));
        if (locationChunks.size() > 0) {
            addLocationService.postBulkLocation(locationChunks.get(0), new Callback<AddLocationResult>() {
                @Override
                public void success(AddLocationResult addLocationResult, Response response) {
                    if (addLocationResult.getSuccess()) {
                        LocationDataSource dataSource = new LocationDataSource(context);
                        dataSource.open();
                        // Deletion follows the ids the server returns, not the ids of the chunk
                        // that was sent. Rows whose ids are not returned stay in the database and
                        // are sent again on the next sync.
                        for (Integer id : addLocationResult.getIds()) {
                            dataSource.deleteLocationById(id.intValue());
                        }
                        dataSource.close();
                        //Remove this first one and post the other chunk and so on.
                        locationChunks.remove(0);
                        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "Batch successfull");
                        postLocationsToServer(locationChunks);
                    } else {
                        Log.e(TAG, "ERROR Syncing Locations: " + addLocationResult.getMessage());
                        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "ERROR Syncing Locations: " + addLocationResult.getMessage());
                        stopSync();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error != null && error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "ERROR Syncing Locations: " + error.getMessage());
                    }
                    Log.e(TAG, "RETROFIT ERROR");
                    AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION_SYNC.toString(), TAG, "ERROR Syncing Locations: UNKNOWN ERROR");
                    stopSync();
                }
            });
        } else {
            // Reached when every location chunk has been acknowledged, or when the list was empty
            // from the start.
            EventsDataSource eventsDataSource = new EventsDataSource(context);
            eventsDataSource.open();
            List<AnalyticsEvent> analyticsEvents = eventsDataSource.getAllEvents();
            eventsDataSource.close();
            Log.d(TAG, "Events to push - " + analyticsEvents.size());
            if(analyticsEvents.size() != 0) {
                Log.d(TAG, "Pushing Events to server");
                List<List<AnalyticsEvent>> chunks = splitEvents(analyticsEvents, 100);
                postEventsToServer(chunks);
            } else {
                Log.d(TAG, "No Events to sync");
                stopSync();
            }
        }
    }

    /**
     * Follows the same head-send, delete, remove and recurse cycle as postLocationsToServer, but
     * adds no analytics events of its own. An empty list stops the service.
     */
    public void postEventsToServer(final List<List<AnalyticsEvent>> eventChunks) {
        final Context context = getApplicationContext();
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.EventService eventService = restAdapter.create(SyvoVoApi.EventService.class);
        Log.d("The size of the", String.valueOf(eventChunks.size()));
        if (eventChunks.size() > 0) {
            eventService.postBulkEvent(eventChunks.get(0), new Callback<AddEventResult>() {
                @Override
                public void success(AddEventResult addEventResult, Response response) {
                    if (addEventResult.getSuccess()) {
                        EventsDataSource dataSource = new EventsDataSource(context);
                        dataSource.open();
                        // As with locations, only the ids returned by the server are deleted
                        // locally.
                        for (Integer id : addEventResult.getIds()) {
                            dataSource.deleteEventById(id.intValue());
                        }
                        dataSource.close();
                        //Remove this first one and post the other chunk and so on.
                        eventChunks.remove(0);
                        postEventsToServer(eventChunks);
                    } else {
                        Log.e(TAG, "ERROR Syncing Events: " + addEventResult.getMessage());
                        stopSync();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error != null && error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    }
                    Log.e(TAG, "RETROFIT ERROR");
                    stopSync();
                }
            });
        } else {
            stopSync();
        }
    }

    /**
     * Walks the list in steps of chunkSize, taking subList(i, min(size, i + chunkSize)). With size
     * 250 and chunkSize 100, i = 0, 100 and 200 give ranges ending at 100, 200 and 250. Each range
     * is copied into a new ArrayList, so chunks do not depend on the source list. An empty input
     * yields no chunks, and chunkSize must be above zero for the loop to advance.
     */
    public List<List<Location>> splitLists(List<Location> locations, int chunkSize) {
        List<List<Location>> chunks = new ArrayList<List<Location>>();
        int size = locations.size();
        for (int i = 0; i < size; i += chunkSize) {
            int totalSize = Math.min(size, i + chunkSize);
            chunks.add(new ArrayList<Location>(locations.subList(i, totalSize)));
        }
        return chunks;
    }

    /**
     * Same chunking as splitLists, applied to analytics events.
     */
    public List<List<AnalyticsEvent>> splitEvents(List<AnalyticsEvent> events, int chunkSize) {
        List<List<AnalyticsEvent>> chunks = new ArrayList<List<AnalyticsEvent>>();
        int size = events.size();
        for (int i = 0; i < size; i += chunkSize) {
            int totalSize = Math.min(size, i + chunkSize);
            chunks.add(new ArrayList<AnalyticsEvent>(events.subList(i, totalSize)));
        }
        return chunks;
    }

    /**
     * Stops the syncing of locations.
     */
    private void stopSync() {
        // stopSelf() with no start id stops the service regardless of which start began the sync,
        // and onDestroy then runs.
        stopSelf();
    }
}
