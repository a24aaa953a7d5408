package in.syvovo.doctorcphlebotomists;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application. It keeps the application context for the screens that have none at
 * hand, lets the camera screens hand file:// URIs to the camera app, and sets up Firebase and
 * WorkManager on demand.
 */
public class PhleboApplication extends Application implements Configuration.Provider {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The camera screens pass Uri.fromFile as EXTRA_OUTPUT.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // On a device FirebaseInitProvider has already made the default app and this returns it.
        FirebaseApp.initializeApp(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }
}
