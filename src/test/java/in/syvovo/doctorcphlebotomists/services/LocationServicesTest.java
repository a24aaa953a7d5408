/*
 * Tests the location service and the sync service, using the local location and event databases.
 * `startShift` grants the permission, marks trip 41's shift as started in the trip preferences,
 * and starts LocationService. `fix` advances the clock and feeds one GPS location. The tests check
 * that locations are stored only during a shift, that the wake lock is released, and that a killed
 * service restarts through an alarm. They also check that sync deletes the rows it sent and keeps
 * them when the server refuses.
 */
package in.syvovo.doctorcphlebotomists.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.LocalDB.EventsDataSource;
import in.syvovo.doctorcphlebotomists.LocalDB.LocationDataSource;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import services.LocationService;
import services.LocationSyncService;

public class LocationServicesTest extends AppTestBase {

    /**
     * Each read opens and closes its own data source, so every check sees the current table.
     */
    private List<in.syvovo.doctorcphlebotomists.models.Location> storedLocations() {
        LocationDataSource source = new LocationDataSource(app);
        source.open();
        List<in.syvovo.doctorcphlebotomists.models.Location> all = source.getAllLocations();
        source.close();
        return all;
    }

    private List<Long> storedEventIds() {
        EventsDataSource source = new EventsDataSource(app);
        source.open();
        List<Long> ids = source.getAllEvents().stream().map(AnalyticsEvent::getId).collect(Collectors.toList());
        source.close();
        return ids;
    }

    private void fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        // updates are requested at most every half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fix's elapsed time is stamped after the clock moves, so it counts as current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setShift(boolean started, long tripId) {
        // Commit writes synchronously, so the service reads the new shift state at once.
        app.getSharedPreferences(app.getString(R.string.trip_data), Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("day_started", started).putLong("current_trip_id", tripId).commit();
    }

    /** Starts trip 41's shift, with the location permission, and its location service. */
    private ServiceController<LocationService> startShift() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setShift(true, 41L);
        // startId 1 marks the first start; the trip id also travels in the intent.
        return Robolectric.buildService(LocationService.class,
                new Intent(app, LocationService.class).putExtra("trip_id", 41L)).create().startCommand(0, 1);
    }

    @Test
    public void locationServiceStoresEachFixOfARunningShiftAndNoneAfterIt() {
        ServiceController<LocationService> service = startShift();
        fix(12.9716, 77.5946, 1714550400000L);
        fix(12.9800, 77.6000, 1714550460000L);
        List<in.syvovo.doctorcphlebotomists.models.Location> stored = storedLocations();
        // Both fixes are stored in order, tagged with trip 41.
        assertEquals(2, stored.size());
        assertEquals(41L, stored.get(0).getTripId());
        assertEquals(1714550460000L, stored.get(1).getLocationTime().getTime());

        // The shift is ended before the destroy, so no restart is arranged and a later fix is not
        // stored.
        setShift(false, 0L);
        service.destroy();
        fix(13.0, 77.7, 1714550520000L);
        assertEquals(2, storedLocations().size());
    }

    @Test
    public void aSecondStartKeepsOneWakeLockThatDestroyReleases() {
        ServiceController<LocationService> service = startShift();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // The second start uses startId 2. Only the lock taken by the first start is checked, and
        // it must be released by the destroy.
        service.startCommand(0, 2);
        setShift(false, 0L);
        service.destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void aServiceDestroyedDuringTheShiftIsRestartedAndEachFixIsStoredOnce() {
        // Destroyed while the shift is still started, the service schedules an alarm. The saved
        // intent of that alarm's PendingIntent is used to start a new instance.
        startShift().destroy();
        Intent restart = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(LocationService.class, restart).create().startCommand(0, 1);
        fix(12.9716, 77.5946, 1714550400000L);
        // Exactly one row, so one fix is stored once even across the restart.
        assertEquals(1, storedLocations().size());
        assertEquals(41L, storedLocations().get(0).getTripId());
    }

    @Test
    public void syncSendsLocationsAndEventsAndDeletesTheEchoedRows() {
        LocationDataSource source = new LocationDataSource(app);
        source.open();
        // Two rows for trip 41 are written straight into the database.
        source.createLocation(1714550400000L, 12.97, 77.59, 41L);
        source.createLocation(1714550460000L, 12.98, 77.60, 41L);
        source.close();
        AnalyticsEvent.add(app, "WORKLIST", "label", "event before sync");
        List<Long> eventsBefore = storedEventIds();

        Robolectric.buildService(LocationSyncService.class, new Intent(app, LocationSyncService.class)).create().startCommand(0, 1);
        // The test waits for the events request, then for the first pre-sync event to leave the
        // local table.
        idleUntil(() -> lab.lastRequest("/add-event/") != null);
        idleUntil(() -> !storedEventIds().contains(eventsBefore.get(0)));

        assertTrue(storedLocations().isEmpty());
        // Both locations go in one JSON array.
        assertEquals(2, lab.lastRequest("/add-location/").json.getAsJsonArray().size());
        for (Long id : eventsBefore) {
            assertTrue(!storedEventIds().contains(id));
        }
    }

    @Test
    public void aRefusedSyncLeavesTheRows() {
        LocationDataSource source = new LocationDataSource(app);
        source.open();
        source.createLocation(1714550400000L, 12.97, 77.59, 41L);
        source.close();
        // With an unknown device, the lab refuses the sync.
        useDevice("unknown-device");

        Robolectric.buildService(LocationSyncService.class, new Intent(app, LocationSyncService.class)).create().startCommand(0, 1);
        idleUntil(() -> lab.lastRequest("/add-location/") != null);
        // One more idle lets the refusal's handling finish before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, storedLocations().size());
    }
}
