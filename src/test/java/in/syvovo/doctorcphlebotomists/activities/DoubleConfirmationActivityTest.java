/*
 * Walks orders through the checks asked for before they are marked sample collected. These cover a
 * barcode scan with a typed repeat, a check of the patient's name, a video from the camera app, a
 * vacutainer photo, and an Aadhar link or upload. Each step is a screen followed from
 * DoubleConfirmationActivity by its request code, and each test delivers that screen's result back
 * before following the next, so steps are checked in the order the confirmation screen opens them.
 * Reflection helpers reach the barcode pipeline inside CameraSource and the camera's JPEG callback
 * to feed in a detection and a photo. Server state in lab is then checked for status, barcodes and
 * uploaded files.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.confirm;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.deliver;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.row;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;


/** The confirmations an order asks for before it is marked collected, each in the screen that does it. */
@Config(qualifiers = "w400dp-h2400dp")
public class DoubleConfirmationActivityTest extends AppTestBase {

    /**
     * A small real JPEG, 64 by 48 at quality 90, so decoding and upload sizes in the app see valid
     * data.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void write(File file, byte[] data) throws Exception {
        // try-with-resources closes the file even if the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The first field of o's class (or its superclasses) holding a T. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, Class<T> type) throws Exception {
        // Walks from the object's class up through its superclasses, so a field of the class
        // itself wins over an inherited one. Within a class the first match in getDeclaredFields
        // order is taken, and a field whose declared type is a subtype of type also matches.
        // Returns null when no field fits, or when the matching field holds null.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (T) f.get(o);
                }
            }
        }
        return null;
    }

    /** The scanner's barcode processor, once its detector is set up (Play services keep it in CameraSource's frame runner). */
    @SuppressWarnings("unchecked")
    static Detector.Processor<Barcode> processor(Activity scanner) throws Exception {
        // Returns null until the scanner has made its CameraSource, so callers can keep polling.
        CameraSource source = field(scanner, CameraSource.class);
        if (source == null) return null;
        // Only values whose class name starts with CameraSource's name, which covers its nested
        // classes, are searched for a Detector. That detector's Processor field is the barcode
        // processor the scanner registered.
        for (Field f : CameraSource.class.getDeclaredFields()) {
            f.setAccessible(true);
            Object runner = f.get(source);
            if (runner == null || !runner.getClass().getName().startsWith(CameraSource.class.getName())) continue;
            Detector<?> detector = field(runner, Detector.class);
            if (detector != null) return field(detector, Detector.Processor.class);
        }
        return null;
    }

    /** Opens the scanner started by `from`, shows it a barcode for two frames and lets the camera take the one still it asks for. */
    public static BarcodeScannerActivity scan(Activity from, int requestCode, String value) throws Exception {
        shadowOf(from.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BarcodeScannerActivity scanner = follow(from, BarcodeScannerActivity.class, requestCode);
        // Waits until both the processor and the Camera inside the CameraSource exist; reflection
        // exceptions are rethrown unchecked because the condition cannot throw checked ones.
        idleUntil(() -> {
            try {
                return processor(scanner) != null && field(field(scanner, CameraSource.class), Camera.class) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A CODE_128 barcode whose raw and display values are both the given value, as the
        // detector would report it.
        Barcode barcode = new Barcode();
        barcode.rawValue = barcode.displayValue = value;
        barcode.format = Barcode.CODE_128;
        SparseArray<Barcode> found = new SparseArray<>();
        found.append(0, barcode);
        // The NV21 buffer is sized width × height × 3 / 2, so 640 × 480 gives 460800 bytes; only
        // the frame's metadata goes into the detections.
        Frame.Metadata frame = new Frame.Builder().setImageData(ByteBuffer.allocate(640 * 480 * 3 / 2), 640, 480, ImageFormat.NV21)
                .build().getMetadata();
        // The first detection makes the scanner ask the camera for a still, which sets the
        // camera's JPEG callback read next.
        processor(scanner).receiveDetections(new Detector.Detections<>(found, frame, true));
        Camera camera = field(field(scanner, CameraSource.class), Camera.class);
        Field jpegCallback = Camera.class.getDeclaredField("mJpegCallback");
        jpegCallback.setAccessible(true);
        Object capture = jpegCallback.get(camera);
        // A second detection must not ask for another still, so the callback must still be the
        // same object.
        processor(scanner).receiveDetections(new Detector.Detections<>(found, frame, true));
        assertSame("a second still was asked for", capture, jpegCallback.get(camera));
        ((Camera.PictureCallback) capture).onPictureTaken(jpeg(), camera);
        idleUntil(scanner::isFinishing);
        return scanner;
    }

    /** Ticks the person's radio button in the name-confirmation list. */
    static void pick(Activity screen, String name) {
        // Only laid-out children of the RecyclerView are searched, and the person's radio button
        // is clicked rather than the row.
        RecyclerView people = screen.findViewById(R.id.rvPeople);
        for (int i = 0; i < people.getChildCount(); i++) {
            if (name.equals(((TextView) people.getChildAt(i).findViewById(R.id.txtSelectPersonName)).getText().toString())) {
                people.getChildAt(i).findViewById(R.id.rbSelectPerson).performClick();
                return;
            }
        }
        throw new AssertionError("no person " + name);
    }

    @Test
    public void scanTypedCheckNameAndVideoThenCollected() throws Exception {
        OrderDetailsActivity slot = openSlot(lab, 101);
        row(slot, "SV-1001").findViewById(R.id.btnCompleteOrder).performClick();
        DoubleConfirmationActivity confirmation = follow(slot, DoubleConfirmationActivity.class, 105);

        // double_confirmation: the scanner reads the tube's barcode, then it is typed again
        confirmation.findViewById(R.id.startScanButton).performClick();
        // The scanner is followed by request code 111 and its result delivered; the confirmation
        // screen then opens the typed-barcode screen for 113.
        deliver(confirmation, scan(confirmation, 111, "PHL-000123"));
        DoubleConfirmationBarcodeActivity typed = follow(confirmation, DoubleConfirmationBarcodeActivity.class, 113);
        ((EditText) typed.findViewById(R.id.etManualBarcode)).setText("PHL-000124");
        typed.findViewById(R.id.btnSaveBarcodes).performClick();
        assertEquals("The barcodes don't match with each other. Please re-enter the barcode and re-scan if required.", alertMessage());
        confirm();
        ((EditText) typed.findViewById(R.id.etManualBarcode)).setText("PHL-000123");
        typed.findViewById(R.id.btnSaveBarcodes).performClick();
        deliver(confirmation, typed);

        // name_confirmation: only the order's own patient passes
        DoubleConfirmationPickPersonActivity person = follow(confirmation, DoubleConfirmationPickPersonActivity.class, 114);
        // Picking a listed person who is not the order's patient must raise an alert and keep the
        // screen open.
        pick(person, "Rahul Sharma");
        person.findViewById(R.id.btnConfirmPerson).performClick();
        assertEquals("Rahul Sharma is not the patient of this order. Please check the person's name again.", alertMessage());
        confirm();
        assertFalse(person.isFinishing());
        pick(person, "Anita Sharma");
        person.findViewById(R.id.btnConfirmPerson).performClick();
        deliver(confirmation, person);

        // video_upload: the camera app records into the file it is given
        DoubleConfirmationVideoActivity video = follow(confirmation, DoubleConfirmationVideoActivity.class, 112);
        ShadowActivity.IntentForResult camera = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The camera intent's EXTRA_OUTPUT names the file to record into; 3000 bytes are written
        // there before the OK result comes back.
        File recorded = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(recorded, new byte[3000]);
        shadowOf(video).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        deliver(confirmation, video);

        // With the video in, the confirmation screen asks for final confirmation with the
        // patient's name.
        assertEquals("Are you sure you want to mark the order for Anita Sharma as sample collected?", alertMessage());
        confirm();
        idleUntil(confirmation::isFinishing);
        deliver(slot, confirmation);
        assertEquals("Sample collected for order SV-1001", alertMessage());
        assertEquals("Sample Collected", status(row(slot, "SV-1001")));
        assertEquals(35, lab.order("SV-1001").get("status_id").getAsInt());
        // The server stores the scanned barcode with hex_colour B57EDC, and the update request
        // carries a non-empty vacutainer_file.
        assertEquals("B57EDC", lab.order("SV-1001").getAsJsonArray("barcodes").get(0).getAsJsonObject().get("hex_colour").getAsString());
        assertEquals("PHL-000123", lab.order("SV-1001").getAsJsonArray("barcodes").get(0).getAsJsonObject().get("barcode").getAsString());
        assertTrue(lab.lastRequest("/update-order/").files.get("vacutainer_file") > 0);

        // the video goes up in the background and is then deleted
        idleUntil(() -> lab.order("SV-1001").has("_videos"));
        JsonObject upload = lab.order("SV-1001").getAsJsonArray("_videos").get(0).getAsJsonObject();
        assertEquals("PHL-000123", upload.get("barcode").getAsString());
        assertEquals(3000, lab.upload(upload.get("url").getAsString()).length);
        idleUntil(() -> !recorded.exists());
    }

    @Test
    public void aNameCheckLeftByBackThenARescanIsNoMatch() throws Exception {
        OrderDetailsActivity slot = openSlot(lab, 101);
        row(slot, "SV-1001").findViewById(R.id.btnCompleteOrder).performClick();
        DoubleConfirmationActivity confirmation = follow(slot, DoubleConfirmationActivity.class, 105);
        // On the first pass the name screen is left with Back. The second pass rescans and types
        // the same barcode, then the video step follows with no name screen. The final match then
        // fails with an alert, and status_id stays 10.
        for (int attempt = 0; attempt < 2; attempt++) {
            confirmation.findViewById(R.id.startScanButton).performClick();
            deliver(confirmation, scan(confirmation, 111, "PHL-000123"));
            DoubleConfirmationBarcodeActivity typed = follow(confirmation, DoubleConfirmationBarcodeActivity.class, 113);
            ((EditText) typed.findViewById(R.id.etManualBarcode)).setText("PHL-000123");
            typed.findViewById(R.id.btnSaveBarcodes).performClick();
            deliver(confirmation, typed);
            if (attempt == 0) {
                DoubleConfirmationPickPersonActivity person = follow(confirmation, DoubleConfirmationPickPersonActivity.class, 114);
                person.onBackPressed();
                deliver(confirmation, person);
            }
        }
        DoubleConfirmationVideoActivity video = follow(confirmation, DoubleConfirmationVideoActivity.class, 112);
        ShadowActivity.IntentForResult camera = shadowOf(video).getNextStartedActivityForResult();
        File recorded = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(recorded, new byte[3000]);
        shadowOf(video).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        deliver(confirmation, video);

        assertEquals("Oops :( \n Something went wrong while matching barcode. Please try again", alertMessage());
        assertFalse(confirmation.isFinishing());
        assertEquals(10, lab.order("SV-1001").get("status_id").getAsInt());
    }

    @Test
    public void twoEmptyTypedBarcodesAreNoMatch() {
        // Built directly with an empty barcode extra and nothing typed: two empty strings must
        // still count as no match.
        DoubleConfirmationBarcodeActivity typed = Robolectric.buildActivity(DoubleConfirmationBarcodeActivity.class,
                new Intent(app, DoubleConfirmationBarcodeActivity.class).putExtra("barcode", "")).setup().get();
        typed.findViewById(R.id.btnSaveBarcodes).performClick();
        assertEquals("The barcodes don't match with each other. Please re-enter the barcode and re-scan if required.", alertMessage());
        assertFalse(typed.isFinishing());
    }

    @Test
    public void thePhotoStepUpdatesTheOrderOnce() throws Exception {
        OrderDetailsActivity slot = openSlot(lab, 102);
        row(slot, "SV-1005").findViewById(R.id.btnCompleteOrder).performClick();
        DoubleConfirmationActivity confirmation = follow(slot, DoubleConfirmationActivity.class, 105);
        // The photo step is followed by request code 105, the same code the confirmation screen
        // was opened with.
        VacutainerPhotoActivity photo = follow(confirmation, VacutainerPhotoActivity.class, 105);
        photo.findViewById(R.id.llChoosePhoto).performClick();
        Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
        // A gallery result naming a file that does not exist leaves no photo, so Submit asks for
        // one.
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        photo.findViewById(R.id.btnSubmitOrder).performClick();
        assertEquals("Please take vacutainer photo or choose from gallery", alertMessage());
        confirm();

        photo.findViewById(R.id.llTakePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes to the EXTRA_OUTPUT path, so the JPEG goes there and the result
        // intent carries no data.
        write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg());
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        photo.findViewById(R.id.btnSubmitOrder).performClick();
        assertEquals("Are you sure you want to upload vacutainer photo?", alertMessage());
        // Requests are cleared so the count afterwards covers only the photo upload and the order
        // update, in that order.
        lab.clearRequests();
        confirm();
        idleUntil(photo::isFinishing);
        deliver(confirmation, photo);
        // Delivering the photo result finishes the confirmation screen with no further prompt,
        // unlike the video path.
        assertTrue(confirmation.isFinishing());
        deliver(slot, confirmation);
        assertEquals("Sample collected for order SV-1005", alertMessage());
        assertEquals(2, lab.requests().size());
        assertEquals("/vacutainer-photo/", lab.requests().get(0).path);
        assertEquals("/update-order/", lab.requests().get(1).path);
        assertTrue(lab.order("SV-1005").has("_vacutainer_photo"));
        assertEquals("Sample Collected", status(row(slot, "SV-1005")));
    }

    @Test
    public void anAadharIsSentForOrUploadedBeforeCollection() throws Exception {
        OrderDetailsActivity slot = openSlot(lab, 103);
        row(slot, "SV-1006").findViewById(R.id.btnCompleteOrder).performClick();
        DoubleConfirmationActivity confirmation = follow(slot, DoubleConfirmationActivity.class, 105);
        UploadAadharActivity aadhar = follow(confirmation, UploadAadharActivity.class, 115);
        // The check is made as the upload screen opens, with person_id 6 for the patient of
        // SV-1006.
        idleUntil(() -> lab.lastRequest("/check-for-aadhar/") != null);
        assertEquals("6", lab.lastRequest("/check-for-aadhar/").field("person_id"));

        aadhar.findViewById(R.id.btnSendAadharLink).performClick();
        assertEquals("Aadhar upload link sent to the customer by SMS.", alertMessage());
        confirm();
        assertEquals("6", lab.lastRequest("/send-aadhar-upload-link-sms/").field("person_id"));

        aadhar.findViewById(R.id.btnAadharGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(aadhar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A content URI whose stream the shadow content resolver serves from the test's JPEG
        // bytes.
        Uri image = Uri.parse("content://com.android.providers.media.documents/document/image%3A41");
        byte[] picked = jpeg();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image, () -> new java.io.ByteArrayInputStream(picked));
        shadowOf(aadhar).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The preview is followed by request code 2 and shows the patient's name. Yes returns to
        // the upload screen, which sends the picked bytes as aadhar_1 and then finishes.
        AadharGalleryFilePreview preview = follow(aadhar, AadharGalleryFilePreview.class, 2);
        assertEquals("Aadhar for: Meera Iyer", ((TextView) preview.findViewById(R.id.tvPatientName)).getText().toString());
        preview.findViewById(R.id.btnYes).performClick();
        deliver(aadhar, preview);
        idleUntil(aadhar::isFinishing);
        assertEquals(picked.length, (int) lab.lastRequest("/upload-person-aadhar/").files.get("aadhar_1"));
        deliver(confirmation, aadhar);

        assertEquals("Are you sure you want to mark the order for Meera Iyer as sample collected?", alertMessage());
        confirm();
        idleUntil(confirmation::isFinishing);
        deliver(slot, confirmation);
        assertEquals("Sample collected for order SV-1006", alertMessage());
        assertEquals(35, lab.order("SV-1006").get("status_id").getAsInt());
        // After collection, the worklist item for slot 103 marks its first vampire order as having
        // an Aadhar on file.
        assertTrue(lab.worklistItem(103).getAsJsonArray("vampire_orders").get(0).getAsJsonObject().get("aadhar_on_file").getAsBoolean());
    }
}
