package in.syvovo.doctorcphlebotomists;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.net.NetworkCapabilities;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import labserver.LabServer;

/** Starts the lab server's stand-in with fresh data at base_url's port, as the phlebotomist's device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHLEBOTOMIST = "phlebo-device-1";
    public static final String PICKUP_PERSON = "pickup-device-1";

    protected Application app;
    protected LabServer lab;

    @Before
    public void startLab() {
        app = RuntimeEnvironment.getApplication();
        lab = LabServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        useDevice(PHLEBOTOMIST);
        // WorkManager's network constraint wants a validated internet connection.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopLab() throws Exception {
        lab.stop();
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        // WorkManager's static instance outlives the test's Application.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The device id as SplashActivity stores it (ANDROID_ID) and the API sends it. */
    protected void useDevice(String deviceId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICE_ID", deviceId).commit();
    }

    /** Idles the main looper until the condition holds: Retrofit callbacks and background work arrive there. */
    public static void idleUntil(BooleanSupplier done) {
        long t0 = System.currentTimeMillis();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() - t0 > 10000) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs leave (the user leaves or stops a screen, or rotates it) while the lab holds its answers, then lets the answer to path come. */
    protected void answerAfter(Runnable leave, String path) {
        lab.clearRequests();
        lab.holdingAnswers(leave);
        idleUntil(() -> lab.lastRequest(path) != null);
        long answered = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > answered);
    }

    /** Whether an alert dialog (not a progress dialog) is showing. */
    public static boolean alertShowing() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog);
    }

    /** Waits for an alert dialog (not a progress dialog) and returns its message. */
    public static String alertMessage() {
        idleUntil(AppTestBase::alertShowing);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = shadowOf(dialog).getMessage();
        if (message == null) {
            TextView view = dialog.findViewById(android.R.id.message);
            message = view == null ? "" : view.getText();
        }
        return message.toString();
    }
}
