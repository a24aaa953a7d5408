/*
 * Checks that opening MainActivity enqueues the unique periodic work named
 * AppConstants.FLUSH_VIDEOS_TAG, and that its run deletes old .mp4 files from the app's external
 * files folder. A file's age is read from its name: 7 days and 4 days plus an hour are deleted.
 * Four days less an hour, one day, a .jpg and a folder all stay.
 */
package in.syvovo.doctorcphlebotomists.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlushVideoWorkerManagerTest extends AppTestBase {

    /**
     * The name is the current time in milliseconds minus the age, plus the extension. For an age
     * of one day that is now - 86400000 + ".mp4", so the age is carried by the name, not the
     * file's timestamps.
     */
    private File file(long age, String extension) throws Exception {
        File file = new File(app.getExternalFilesDir(null), (System.currentTimeMillis() - age) + extension);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void theHomeScreenSchedulesTheFlushOfVideosOlderThanThreeDays() throws Exception {
        long day = TimeUnit.DAYS.toMillis(1), hour = TimeUnit.HOURS.toMillis(1);
        File weekOld = file(7 * day, ".mp4"), fourDaysOld = file(4 * day + hour, ".mp4");
        File almostFour = file(4 * day - hour, ".mp4"), yesterday = file(day, ".mp4"), oldPhoto = file(7 * day, ".jpg");
        // A folder with a video-like name and a very old time (1000 ms), there to check that
        // folders are left in place.
        File folder = new File(app.getExternalFilesDir(null), "1000.mp4");
        assertTrue(folder.mkdir());

        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Waits for both deletions before checking the work's state, because the run is
        // asynchronous.
        idleUntil(() -> !weekOld.exists() && !fourDaysOld.exists());
        // The periodic work runs again only tomorrow: back to ENQUEUED, this run is over.
        idleUntil(() -> flushWork().get(0).getState() == WorkInfo.State.ENQUEUED);
        // A single entry under the unique name shows the schedule was not enqueued twice.
        assertEquals(1, flushWork().size());
        assertTrue(almostFour.exists() && yesterday.exists() && oldPhoto.exists() && folder.exists());
        assertFalse(weekOld.exists());
    }

    private List<WorkInfo> flushWork() {
        try {
            // get() blocks on the future; checked exceptions are wrapped so this can be called
            // inside idleUntil lambdas.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(AppConstants.FLUSH_VIDEOS_TAG).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
