/*
 * A started service that records positions for the current trip into a local database through Play
 * services' fused location API. onStartCommand takes trip_id from the intent into the static
 * CURRENT_TRIP_ID. It then either requests updates on an already connected client or connects one,
 * after which onConnected requests updates with the high-accuracy settings built in onCreate. Each
 * fix is stored with its time, latitude, longitude and trip id. When the service is destroyed or
 * its task removed while the preferences named by the trip_data string show a started day and a
 * positive trip id, an alarm starts it one second later with that id.
 */
package services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.LocalDB.LocationDataSource;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;

public class FusedLocationService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Updates come about every 1000 ms and are accepted as often as every 500 ms when other
     * requests deliver them sooner, but only once the device has moved at least 10 m.
     */
    private static final long INTERVAL = 1000;

    private static final long MINIMUM_INTERVAL = 500;
    private static final float SMALLEST_DISPLACEMENT = 10; // Meters
    /**
     * Static, so it is shared across the process; each start command overwrites it, and zero or
     * below makes onLocationChanged drop every fix.
     */
    public static long CURRENT_TRIP_ID;
    public static final String TAG = "FusedLocationService";
    /**
     * Stays null until getmGoogleApiClient first builds it, which is why every use here goes
     * through that getter.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationDataSource locationDataSource;

    // create location request settings
    protected void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // set the interval to INTERVAL
        mLocationRequest.setInterval(INTERVAL);
        // set the fastest interval to MINIMUM_INTERVAL
        mLocationRequest.setFastestInterval(MINIMUM_INTERVAL);
        // set smallest displacement
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate fired..............: ");

        super.onCreate();
        Context context = getApplicationContext();
        locationDataSource = new LocationDataSource(context);
        // onCreate runs before the first onStartCommand, so the request exists before any update
        // is requested.
        this.createLocationRequest();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand fired ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService on start fired");

        // Without an intent there is no trip id to record against, so the service stops itself and
        // asks not to be recreated.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        // A missing trip_id reads as 0, so fixes are dropped until a later start brings a positive
        // id.
        CURRENT_TRIP_ID = extras.getLong("trip_id");

        // A connected client means this instance was started before and already connected, so
        // updates are just requested again on it.
        if (getmGoogleApiClient().isConnected()) {
            // Resume
            Log.d(TAG, "Found existing mGoogleApiClient .....................");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService found existing api client restarting location updates with same client");
            this.startLocationUpdates();
            Log.d(TAG, "Location update resumed .....................");
        } else {
            Log.d(TAG, "onStart fired ..............");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService creating new google api client");
            // Updates start from onConnected once this succeeds; a failure lands in
            // onConnectionFailed.
            getmGoogleApiClient().connect();
        }

        // If the system kills the service, it recreates it and delivers this same intent again, so
        // the trip id returns with it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Firing onLocationChanged..............................................");
        // Fixes that arrive while no positive trip id is set are not stored.
        if (CURRENT_TRIP_ID <= 0) return;

        // The data source is opened and closed around each write, so no handle stays open between
        // fixes.
        this.locationDataSource.open();
        Log.d(TAG, "Adding location to local db - trip_id: " + CURRENT_TRIP_ID);
        // The stored time is the fix's own UTC time in milliseconds, not the moment it reached
        // this listener.
        this.locationDataSource.createLocation(location.getTime(), location.getLatitude(), location.getLongitude(), CURRENT_TRIP_ID);
        this.locationDataSource.close();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Server on Destroy ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService on destroy called");

        // Restart the service if day is not stopped

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.trip_data), Context.MODE_MULTI_PROCESS);

        // Missing values default to false and 0, and either one means no restart;
        // MODE_MULTI_PROCESS rereads the file, so writes from other processes are seen.
        Boolean dayStarted = sharedPref.getBoolean("day_started", false);
        long currentTripID = sharedPref.getLong("current_trip_id", 0);

        // Either way this instance stops and disconnects; a restarted one connects its own client.
        // Updates are removed before disconnecting, because removal needs a connected client.
        stopLocationUpdates();
        if (getmGoogleApiClient().isConnected()) {
            getmGoogleApiClient().disconnect();
        }

        // While a trip is active, start this service again 1 s later with the saved trip id.
        if(dayStarted && currentTripID > 0) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService restarting server as trip is not stopped but on destroy was called");
            Log.d(TAG, "Server restarting ..............: ");
            Intent intent = new Intent(getApplicationContext(), this.getClass());
            intent.setPackage(getPackageName());
            // The restart carries the id read from preferences rather than the static field.
            intent.putExtra("trip_id", currentTripID);
            // FLAG_ONE_SHOT lets this pending start be sent only once.
            PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, so a sleeping device
            // gets the restart at its next wake-up rather than exactly 1000 ms later.
            alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pintent);
        } else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService destroying service");
            Log.d(TAG, "Server stopped ..............: ");
            super.onDestroy();
        }
    }

    /**
     * Swiping the app away schedules the same restart as onDestroy during an active trip, while
     * this instance keeps listening; otherwise it stops updates and disconnects.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "Server on Task Removed ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService on task removed called");

        // Restart the service if day is not stopped

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.trip_data), Context.MODE_MULTI_PROCESS);

        Boolean dayStarted = sharedPref.getBoolean("day_started", false);
        long currentTripID = sharedPref.getLong("current_trip_id", 0);

        if(dayStarted && currentTripID > 0) {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService restarting server as trip is not stopped but on task removed was called");
            Log.d(TAG, "Server restarting ..............: ");
            Intent intent = new Intent(getApplicationContext(), this.getClass());
            intent.setPackage(getPackageName());
            intent.putExtra("trip_id", currentTripID);
            PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pintent);
        } else {
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService removing service");
            Log.d(TAG, "Server stopped ..............: ");
            stopLocationUpdates();
            if (getmGoogleApiClient().isConnected()) {
                getmGoogleApiClient().disconnect();
            }
            super.onDestroy();
        }
    }

    protected void startLocationUpdates() {
        // Needs a connected client; it is called only from onConnected and from the connected
        // branch of onStartCommand.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                getmGoogleApiClient(), mLocationRequest, this);

        Log.d(TAG, "Location update started ..............: ");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService locaiton update started");
    }

    protected void stopLocationUpdates() {
        // Does nothing while the client is not connected, which lets both teardown paths call it
        // without checking first.
        if (getmGoogleApiClient().isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    getmGoogleApiClient(), this);

            Log.d(TAG, "Location update stopped .......................");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService locaiton update stopped");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + getmGoogleApiClient().isConnected());
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService google api client connected");
        // Runs after every successful connect, the first one and each retry from
        // onConnectionFailed, so updates restart here.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension is only recorded; the client tries to restore the connection by itself, and
        // onConnected then requests updates again.
        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            Log.d(TAG, "Connection suspended: NETWORK LOST");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService google api client suspended: NETWORK LOST");
        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            Log.d(TAG, "Connection suspended: SERVICE DISCONNECTED");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService google api client suspended: SERVICE DISCONNECTED");
        } else {
            Log.d(TAG, "Connection suspended: UNKNOWN");
            AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService google api client suspended: UNKNOWN");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
        Log.d(TAG, "Retrying");
        AnalyticsEvent.add(getApplicationContext(), EventType.LOCATION.toString(), "FusedLocationService", "LocaitonService google api client connection failed retrying");
        // Reconnects at once, unless Play services are missing, disabled, invalid or out of date,
        // which only the user can mend. Success arrives through onConnected, which restarts
        // updates.
        if (!GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode()))
            getmGoogleApiClient().connect();
    }

    // lazily creates the client on first access
    private GoogleApiClient getmGoogleApiClient() {
        checkAndCreateGoogleApi();
        return mGoogleApiClient;
    }

    private void checkAndCreateGoogleApi() {
        if (mGoogleApiClient == null) {
            // Built once, with this service as both connection and failure listener, so its
            // callbacks reach onConnected, onConnectionSuspended and onConnectionFailed above.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }
}
