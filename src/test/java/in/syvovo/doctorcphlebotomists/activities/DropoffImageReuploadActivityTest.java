/*
 * Robolectric tests for the screen that adds photos to an existing drop-off, run against the `lab`
 * server kept by AppTestBase. openFromHome walks from the drop-off home screen's first row into
 * the re-upload screen and waits for its first image request to finish. pickFromGallery feeds a
 * generated JPEG back through the gallery result. The tests cover the empty-selection alert, the
 * camera and gallery paths, removing a preview before a refused upload, and leaving the screen
 * while an upload is pending. The `reupload` field is filled by openFromHome and must be set
 * before a test drives the screen's lifecycle.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import labserver.LabServer;

public class DropoffImageReuploadActivityTest extends AppTestBase {
    /**
     * Controller of the screen that openFromHome built, kept so a test can pause, stop and destroy
     * that same instance; null until openFromHome runs.
     */
    private ActivityController<DropoffImageReuploadActivity> reupload;

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a JPEG at quality 90, so the screen
     * receives a real, decodable image file. Try-with-resources closes the stream before the
     * screen reads the file.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The re-upload screen as the home's first drop-off row opens it (request 6). */
    private DropoffImageReuploadActivity openFromHome(DropoffActivity home, IntentForResult[] opened) {
        // Waits for both drop-off rows of the lab's state to be listed. Row 0 is the drop-off the
        // later assertions expect to carry id 501.
        LinearLayout dropoffs = home.findViewById(R.id.llReuploadDropoffs);
        idleUntil(() -> dropoffs.getChildCount() == 2);
        dropoffs.getChildAt(0).findViewById(R.id.reuploadDropoggImageButton).performClick();
        // The row starts the screen for a result, so the request is kept in opened[0] and the test
        // can hand the screen's result back to the home screen.
        opened[0] = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6, opened[0].requestCode);
        reupload = Robolectric.buildActivity(DropoffImageReuploadActivity.class, opened[0].intent).setup();
        DropoffImageReuploadActivity screen = reupload.get();
        // Waits for the screen's initial image request and for its latest dialog to close, so
        // later clicks do not race the loading step.
        idleUntil(() -> lab.lastRequest("/dropoff-images/") != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private void pickFromGallery(DropoffImageReuploadActivity screen, String name) throws Exception {
        // Expects an ACTION_GET_CONTENT request and answers it with a file Uri of a 300x400 JPEG
        // in the cache directory.
        screen.findViewById(R.id.vialImageGallery).performClick();
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(app.getCacheDir(), name);
        writeJpeg(picked, 300, 400);
        // receiveResult is given the same intent the screen started, so the result arrives with
        // the request code the screen used.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void photosFromTheCameraAndTheGalleryAreUploadedForTheDropOff() throws Exception {
        useDevice(PICKUP_PERSON);
        DropoffActivity home = Robolectric.buildActivity(DropoffActivity.class).setup().get();
        IntentForResult[] opened = new IntentForResult[1];
        DropoffImageReuploadActivity screen = openFromHome(home, opened);
        // The initial fetch identifies the drop-off by its dropoff_id query parameter.
        assertEquals("501", lab.lastRequest("/dropoff-images/").query.get("dropoff_id"));
        assertEquals("Dropoff: SyvoVo Central Lab - 8:15 AM",
                ((TextView) screen.findViewById(R.id.tvReuploadDropoffInfo)).getText().toString());
        // Submitting with no image only raises an alert; it is dismissed so the next alert the
        // test reads is a new one.
        screen.findViewById(R.id.btnReuploadDropoffImages).performClick();
        assertEquals("Please add at least one image", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The camera path has two hops: the screen opens CustomCameraActivity, which starts
        // ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT file Uri. The test writes a 400x300 JPEG to
        // that path, returns OK with an empty intent, and the camera screen finishes.
        screen.findViewById(R.id.vialImageCamera).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        CustomCameraActivity cameraScreen = Robolectric.buildActivity(CustomCameraActivity.class, camera.intent).setup().get();
        IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        writeJpeg(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
        shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(cameraScreen.isFinishing());
        // The camera screen's result intent is passed on to the re-upload screen as its camera
        // result.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(cameraScreen).getResultIntent());
        pickFromGallery(screen, "picked.jpg");
        // One preview per added image: the camera photo plus the gallery pick make two.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.vialImageLayout)).getChildCount());

        screen.findViewById(R.id.btnReuploadDropoffImages).performClick();
        // Finishing is the screen's sign that the server answered the upload.
        idleUntil(screen::isFinishing);
        LabServer.Call upload = lab.lastRequest("/dropoff-images/");
        assertEquals("POST", upload.method);
        assertEquals("501", upload.field("dropoff_id"));
        assertEquals(2, upload.files.size());
        // The server stored both files on the first drop-off.
        assertEquals(2, lab.state().getAsJsonArray("dropoffs").get(0).getAsJsonObject().getAsJsonArray("_images").size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Requests are cleared so the next wait only succeeds on a drop-off list request caused by
        // the home screen receiving the OK result.
        lab.clearRequests();
        shadowOf(home).receiveResult(opened[0].intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idleUntil(() -> lab.lastRequest("/get-dropoffs/") != null);
    }

    @Test
    public void aRemovedPhotoIsNotSentAndARefusalIsShown() throws Exception {
        useDevice(PICKUP_PERSON);
        DropoffActivity home = Robolectric.buildActivity(DropoffActivity.class).setup().get();
        DropoffImageReuploadActivity screen = openFromHome(home, new IntentForResult[1]);
        pickFromGallery(screen, "first.jpg");
        pickFromGallery(screen, "second.jpg");
        LinearLayout previews = screen.findViewById(R.id.vialImageLayout);
        // Removing the first of two previews leaves one, and only that one is sent.
        previews.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        assertEquals(1, previews.getChildCount());
        // The drop-off was undone on another device meanwhile.
        lab.state().getAsJsonArray("dropoffs").remove(0);
        // The drop-off was deleted from the server state, so the upload is refused with the
        // server's message and the screen stays open.
        screen.findViewById(R.id.btnReuploadDropoffImages).performClick();
        assertEquals("No drop-off 501", alertMessage());
        assertEquals(1, lab.lastRequest("/dropoff-images/").files.size());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void leavingBeforeTheUploadIsAnsweredIsQuiet() throws Exception {
        useDevice(PICKUP_PERSON);
        DropoffImageReuploadActivity screen = openFromHome(Robolectric.buildActivity(DropoffActivity.class).setup().get(), new IntentForResult[1]);
        pickFromGallery(screen, "picked.jpg");
        // Inside the block handed to answerAfter for the upload path, upload is clicked and the
        // screen destroyed at once; afterwards only the server's state is checked, which holds the
        // one image.
        answerAfter(() -> {
            screen.findViewById(R.id.btnReuploadDropoffImages).performClick();
            reupload.pause().stop().destroy();
        }, "/dropoff-images/");
        assertEquals(1, lab.state().getAsJsonArray("dropoffs").get(0).getAsJsonObject().getAsJsonArray("_images").size());
    }
}
