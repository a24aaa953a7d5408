/*
 * Records GPS fixes for the current trip into a local database while holding a partial wake lock.
 * onStartCommand takes the trip id from the "trip_id" extra into the static CURRENT_TRIP_ID,
 * acquires the wake lock and registers this service as a GPS listener, and onLocationChanged
 * stores each fix under that id. When the task is removed or the service is destroyed, it releases
 * the wake lock and reads "day_started" and "current_trip_id" from shared preferences. If a day is
 * started and the stored trip id is positive, it schedules itself to start again one second later
 * through AlarmManager, carrying that trip id. Provider status, enable and disable callbacks only
 * add analytics events.
 */
package services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.LocalDB.LocationDataSource;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;

public class LocationService extends Service implements LocationListener {
    /**
     * Used both as the logcat tag and as the source field of every analytics event this service
     * adds.
     */
    public static final String TAG = "LocationService";

    //The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    //The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 500;

    //The current trip id
    public static long CURRENT_TRIP_ID = 0;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * Opened and closed around each single insert in onLocationChanged, not held open between
     * fixes.
     */
    private LocationDataSource locationDataSource;

    private Context mContext;

    /**
     * Created lazily by aquireWakeLock and set back to null by releaseWakeLock, so each release
     * forces a fresh lock on the next start.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Runs before any onStartCommand, so locationManager is already set when startLocationUpdates
     * uses it.
     */
    public void onCreate() {
        Log.d(TAG, "onCreate fired..............: ");
        super.onCreate();
        mContext = getApplicationContext();
        this.locationDataSource = new LocationDataSource(this.mContext);
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The lock is taken before the intent is checked. On a null intent, stopSelf leads to
        // onDestroy, which releases it again.
        aquireWakeLock();
        Log.d(TAG, "onStartCommand fired ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService on start fired");
        // A null intent carries no trip id, so the service stops and asks not to be recreated.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        } else {
            // Bundle.getLong returns 0 for a missing key, which leaves recording switched off in
            // onLocationChanged.
            CURRENT_TRIP_ID = intent.getExtras().getLong("trip_id");
            startLocationUpdates();
            // If the process is killed, the system restarts the service with this same intent, so
            // the trip id is restored.
            return START_REDELIVER_INTENT;
        }
    }

    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "Server on Task Removed ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService on task removed called");

        // The restart decision uses the stored preferences rather than CURRENT_TRIP_ID, so it
        // reflects whatever last wrote "day_started" and "current_trip_id".
        SharedPreferences settings = getSharedPreferences(getString(R.string.trip_data), MODE_MULTI_PROCESS);
        Boolean day_started = settings.getBoolean("day_started", false);
        long trip_id = settings.getLong("current_trip_id", 0L);
        releaseWakeLock();
        // For example, day_started true with current_trip_id 42 schedules a restart carrying 42.
        // day_started false, or an id of 0, takes the else branch.
        if (day_started && trip_id > 0L) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService restarting server as trip is not stopped but on task removed was called");
            Log.d(TAG, "Server restarting ..............: ");
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            restartServiceIntent.putExtra("trip_id", trip_id);

            // onDestroy uses the same request code 1 for the same service intent, so both address
            // one PendingIntent identity. FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake a sleeping device, so the restart fires 1000 ms from
            // now or at the next wake-up, whichever is later.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
        } else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService removing service");
            Log.d(TAG, "Server stopped ..............: ");
            super.onDestroy();
        }
    }

    public void onDestroy() {
        Log.d(TAG, "Server on Destroy ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService on destroy called");
        SharedPreferences settings = getSharedPreferences(getString(R.string.trip_data), MODE_MULTI_PROCESS);
        Boolean day_started = settings.getBoolean("day_started", false);
        long trip_id = settings.getLong("current_trip_id", 0L);
        // The lock is released before any restart is scheduled, so the restarted instance acquires
        // its own through onStartCommand.
        releaseWakeLock();
        // Either way this instance stops listening; a restarted one requests its own updates.
        stopLocationUpdates();
        if (day_started && trip_id > 0L) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService restarting server as trip is not stopped but on destroy was called");
            Log.d(TAG, "Server restarting ..............: ");
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            restartServiceIntent.putExtra("trip_id", trip_id);

            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
        } else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService destroying service");
            Log.d(TAG, "Server stopped ..............: ");
            super.onDestroy();
        }
    }

    /**
     * Uses only the GPS provider, and callbacks arrive on the looper of the calling thread.
     * Repeating the request with the same listener replaces the earlier one rather than adding a
     * second.
     */
    protected void startLocationUpdates() {
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                MIN_TIME_BW_UPDATES,
                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        Log.d(TAG, "Location update started ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService location update started");
    }

    protected void stopLocationUpdates() {
        // removeUpdates drops every request registered with this listener.
        if (locationManager != null) {
            locationManager.removeUpdates(LocationService.this);
        }
        Log.d(TAG, "Location update stopped .......................");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService location update stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Firing onLocationChanged..............................................");
        if (CURRENT_TRIP_ID > 0L) {
            locationDataSource.open();
            Log.d(TAG, "Adding location to local db - trip_id: " + CURRENT_TRIP_ID);
            locationDataSource.createLocation(location.getTime(), location.getLatitude(), location.getLongitude(), CURRENT_TRIP_ID);
            locationDataSource.close();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String statusText = "UNKNOWN";
        if (status == LocationProvider.AVAILABLE) {
            statusText = "AVAILABLE";
        }
        if (status == LocationProvider.OUT_OF_SERVICE) {
            statusText = "OUT_OF_SERVICE";
        }
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            statusText = "TEMPORARILY_UNAVAILABLE";
        }
        if(provider != null) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService provider - " + provider + " - status changed to - " + statusText);
        }else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService provider - UNKNOWN - status changed to - " + statusText);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if(provider != null) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService provider - " + provider + " - enabled");
        }else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService provider - UNKNOWN - enabled");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if(provider != null) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService provider - " + provider + " - disabled");
        }else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "LocationService provider - UNKNOWN - disabled");
        }
    }

    /**
     * A WakeLock object is created only while the field is null, so a second start reuses the held
     * one. It is acquired without a timeout and stays held until releaseWakeLock.
     */
    private void aquireWakeLock() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.location_service_wakelock_tag));
        if(!wakeLock.isHeld()) {
            wakeLock.acquire();
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "WakeLock acquired");
        }
    }

    /**
     * Always nulls the field, even when nothing was held. The else event is added whenever release
     * runs twice, for example from onTaskRemoved and then onDestroy.
     */
    private void releaseWakeLock() {
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "WakeLock released");
        } else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), TAG, "WakeLock found null or is not held when trying to release");
        }
        wakeLock = null;
    }
}
