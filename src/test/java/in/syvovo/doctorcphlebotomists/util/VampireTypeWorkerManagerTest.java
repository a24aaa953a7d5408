/*
 * Runs VampireTypeWorkerManager as a one-off WorkManager job and checks what it leaves in the
 * default SharedPreferences. For a known device it must store the type the lab gives, and a second
 * run after switching device must overwrite it. For an unknown device it must remove both
 * VAMPIRE_TYPE and DEVICE_ID. With the lab stopped the job must end FAILED and keep both values.
 */
package in.syvovo.doctorcphlebotomists.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import in.syvovo.doctorcphlebotomists.AppTestBase;

import org.junit.Test;

public class VampireTypeWorkerManagerTest extends AppTestBase {

    private void runWorker() {
        runWorker(WorkInfo.State.SUCCEEDED);
    }

    /**
     * Enqueues a fresh request, waits until it reaches any finished state (SUCCEEDED, FAILED or
     * CANCELLED), then asserts that it is the expected one.
     */
    private void runWorker(WorkInfo.State end) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VampireTypeWorkerManager.class).addTag("VAMPIRE_TYPE").build();
        WorkManager.getInstance(app).enqueue(request);
        idleUntil(() -> state(request).isFinished());
        assertEquals(end, state(request));
    }

    private WorkInfo.State state(OneTimeWorkRequest request) {
        try {
            // Looks the request up by its id, blocking on WorkManager's future; checked exceptions
            // are rewrapped so the lambda in idleUntil can call this.
            return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void storesTheTypeTheServerGivesForEachDevice() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        runWorker();
        assertEquals("PHLEBOTOMIST", prefs.getString(AppConstants.VAMPIRE_TYPE, null));
        // The second run replaces the stored value, so the type follows whichever device is
        // current.
        useDevice(PICKUP_PERSON);
        runWorker();
        assertEquals("PICKUP_PERSON", prefs.getString(AppConstants.VAMPIRE_TYPE, null));
    }

    @Test
    public void anUnknownDeviceClearsThePreferences() {
        useDevice("unknown-device");
        runWorker();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertNull(prefs.getString(AppConstants.VAMPIRE_TYPE, null));
        assertNull(prefs.getString(AppConstants.DEVICE_ID, null));
    }

    @Test
    public void anUnreachableServerFailsTheWorkAndKeepsThePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes at once, so the value is in place before the worker starts.
        prefs.edit().putString(AppConstants.VAMPIRE_TYPE, "PHLEBOTOMIST").commit();
        lab.stop();
        runWorker(WorkInfo.State.FAILED);
        assertEquals("PHLEBOTOMIST", prefs.getString(AppConstants.VAMPIRE_TYPE, null));
        // DEVICE_ID still equals PHLEBOTOMIST, so a failure leaves the device id as well as the
        // type untouched.
        assertEquals(PHLEBOTOMIST, prefs.getString(AppConstants.DEVICE_ID, null));
    }
}
