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
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VampireTypeWorkerManager.class).addTag("VAMPIRE_TYPE").build();
        WorkManager.getInstance(app).enqueue(request);
        idleUntil(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void storesTheTypeTheServerGivesForEachDevice() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        runWorker();
        assertEquals("PHLEBOTOMIST", prefs.getString(AppConstants.VAMPIRE_TYPE, null));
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
}
