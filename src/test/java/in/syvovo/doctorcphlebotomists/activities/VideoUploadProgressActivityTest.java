/*
 * Tests the upload-progress screen, which lists video uploads queued in WorkManager. `queue`
 * writes a small video file and enqueues a work request that carries the order details in a tag.
 * `await` idles until that work reaches a given state and attempt count. `row` and `rows` lay out
 * the list so that every row has a holder. `choose` opens a row's actions and picks one. The
 * single test stops the lab server and then blocks its port so that three uploads end up done,
 * backed off and stuck. It then checks the list order, the row contents, sharing, cancelling and
 * retrying.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.UploadProgressOrderDetails;
import in.syvovo.doctorcphlebotomists.util.FileUploadWorkerManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import labserver.LabServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class VideoUploadProgressActivityTest extends AppTestBase {
    /**
     * Base upload time in milliseconds. Each upload adds a few milliseconds to it, so every video
     * gets its own file name and all of them fall on the same day.
     */
    private static final long MARCH_5_NOON = 1709640000000L;

    /** Queues a recorded video's upload as DoubleConfirmationActivity does. */
    private OneTimeWorkRequest queue(String orderId, String barcode, long when) throws Exception {
        // The file is named after the upload time, for example base plus one gives "<base+1>.mp4".
        // The share URI and the cancel check below rebuild exactly this name.
        File video = new File(app.getExternalFilesDir(null), when + ".mp4");
        // Four bytes are written, so the share check can count exactly 4 bytes read back through
        // the provider.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        UploadProgressOrderDetails details = new UploadProgressOrderDetails(orderId, barcode, "Patient " + orderId, "34",
                "Female", "Anita Sharma", video.getPath(), new Date(when));
        // The order details travel only in the second tag, as JSON after the "Order Details:"
        // prefix. The input data gives the worker just the path, barcode and order id. With
        // exponential backoff, a failed run goes back to ENQUEUED and waits at least a minute
        // before the next try.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileUploadWorkerManager.class)
                .addTag("Double Confirmation Upload Video")
                .addTag("Order Details:" + new Gson().toJson(details))
                .setInputData(new Data.Builder().putString("video_path", video.getPath())
                        .putString("barcode", barcode).putString("orderId", orderId).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(app).enqueue(request);
        return request;
    }

    /**
     * Polls the WorkInfo from the main test thread through idleUntil. `attempts` is a lower bound,
     * so ENQUEUED with 1 means the work has run at least once and failed. The checked exceptions
     * from get() are rethrown unchecked because the lambda cannot throw them.
     */
    private void await(OneTimeWorkRequest request, WorkInfo.State state, int attempts) {
        idleUntil(() -> {
            try {
                WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
                return info.getState() == state && info.getRunAttemptCount() >= attempts;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The i-th row as laid out on a tall screen. */
    private static View row(RecyclerView list, int i) {
        // An exact 1080 by 20000 measure lays out every row. Without it,
        // findViewHolderForAdapterPosition could return null for positions that are off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Builds one "orderId status;" entry per item, for example "SV-1001 Uploaded;". The list is
     * laid out again for every cell read.
     */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.append(text(row(list, i), R.id.txtOrderId)).append(' ').append(text(row(list, i), R.id.txtStatus)).append(';');
        return out.toString();
    }

    /**
     * Clicking the actions view sets which row the context menu belongs to. The chosen item is
     * then handed straight to onContextItemSelected.
     */
    private static void choose(VideoUploadProgressActivity screen, View row, int action) {
        row.findViewById(R.id.tvActions).performClick();
        screen.onContextItemSelected(new RoboMenuItem(action));
    }

    @Test
    public void listsQueuedRunningAndDoneUploadsThatCanBeSharedCancelledOrRetried() throws Exception {
        // The port is kept so that the silent socket, and later the restarted lab, take the same
        // address the app uploads to.
        int port = lab.port();
        OneTimeWorkRequest done = queue("SV-1001", "B-100", MARCH_5_NOON + 3);
        await(done, WorkInfo.State.SUCCEEDED, 0);
        // With the lab stopped, the next upload fails and is backed off.
        lab.stop();
        OneTimeWorkRequest queued = queue("SV-1005", "B-500", MARCH_5_NOON + 1);
        await(queued, WorkInfo.State.ENQUEUED, 1);
        ServerSocket silent = new ServerSocket(port); // takes the upload but never answers
        OneTimeWorkRequest running = queue("SV-1003", "B-300", MARCH_5_NOON + 2);
        // RUNNING here means the worker is blocked on the silent socket.
        await(running, WorkInfo.State.RUNNING, 0);

        VideoUploadProgressActivity screen = Robolectric.buildActivity(VideoUploadProgressActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvWorkerManager);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Rows come newest first: the upload times are base+3, base+2 and base+1.
        assertEquals("SV-1001 Uploaded;SV-1003 Uploading;SV-1005 In queue;", rows(list));
        View first = row(list, 0);
        // The header shows the first row's day in the default locale's "EEE, MMM d" form.
        assertEquals(new SimpleDateFormat("EEE, MMM d").format(new Date(MARCH_5_NOON)), text(first, R.id.txtTopSection));
        // The second row is on the same day as the first, so its header is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txtTopSection).getVisibility());
        assertEquals("Patient SV-1001", text(first, R.id.txtName));
        // The gender "Female" is shown as its first letter.
        assertEquals("F", text(first, R.id.txtGender));
        assertEquals("Anita Sharma", text(first, R.id.txtCustomerName));
        assertEquals("B-100", text(first, R.id.txtBarcode));
        // The queued upload shows its one failed run.
        assertEquals("1", text(row(list, 2), R.id.txtAttempt));
        // A finished upload offers no actions.
        assertEquals(View.GONE, first.findViewById(R.id.tvActions).getVisibility());
        screen.onContextItemSelected(new RoboMenuItem(R.id.share_video)); // nothing chosen yet
        assertNull(shadowOf(screen).getNextStartedActivity());

        choose(screen, row(list, 2), R.id.share_video);
        // The share goes through a chooser, so the real share intent sits inside EXTRA_INTENT.
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Order Id:SV-1005 Barcode:B-500", shared.getStringExtra(Intent.EXTRA_TEXT));
        // the receiving app reads the video through the file provider, with a read grant
        Uri video = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the app's file provider authority, then the "videos" path, then the file name
        // built from base+1.
        assertEquals("content://in.syvovo.doctorcphlebotomists.fileprovider/videos/" + (MARCH_5_NOON + 1) + ".mp4", video.toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(4, app.getContentResolver().openInputStream(video).readAllBytes().length);

        // Row 1 is the running SV-1003. Cancelling it drops it from the list and deletes its video
        // file.
        choose(screen, row(list, 1), R.id.cancel_upload);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(new File(app.getExternalFilesDir(null), (MARCH_5_NOON + 2) + ".mp4").exists());

        // Closing the socket frees the port, so a fresh lab server can start on it.
        silent.close();
        lab = LabServer.start(port);
        // After the cancel, row 1 is the queued SV-1005.
        choose(screen, row(list, 1), R.id.retry_upload);
        idleUntil(() -> rows(list).equals("SV-1001 Uploaded;SV-1005 Uploaded;"));
        // The lab stores each uploaded video under the order's "_videos" array, along with the
        // barcode that was sent.
        assertEquals("B-500", lab.order("SV-1005").getAsJsonArray("_videos").get(0).getAsJsonObject().get("barcode").getAsString());
    }
}
