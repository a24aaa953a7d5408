/*
 * Tests the deposit-upload tab of the collection and deposit screen. `attachSlip` answers the
 * camera or gallery request as the outside app would. `send` fills the amount and taps send.
 * `expectAlert`, `tap` and `sendShows` read and answer the alerts that follow. The tests cover a
 * full deposit with a chosen date and time, a refusal from the server, the local checks for a
 * missing slip or amount, and the screen being destroyed while the request is still open.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivity;

import java.io.File;
import java.nio.file.Files;

import labserver.LabServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UploadDepositFragmentTest extends AppTestBase {
    /**
     * The activity and its controller are kept, so a test can drive the lifecycle after the tab is
     * open.
     */
    private CollectionAndDepositActivity screen;
    private ActivityController<CollectionAndDepositActivity> controller;

    /**
     * Tab index 2 is the upload tab; idling lets its fragment attach before views are looked up.
     */
    private void openUploadTab() {
        controller = Robolectric.buildActivity(CollectionAndDepositActivity.class).setup();
        screen = controller.get();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo or gallery button and answers as the camera or gallery app would. */
    private byte[] attachSlip(boolean fromCamera) throws Exception {
        // The slip bytes come from the lab's seed file. They are returned so tests can compare
        // their length with the uploaded part.
        byte[] slip = lab.upload("seed-slip-902.png");
        screen.findViewById(fromCamera ? R.id.take_photo : R.id.choose_image).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent data = null;
        // The camera returns its image in the file named by EXTRA_OUTPUT, so the result carries no
        // data. A gallery pick instead returns a file URI in the result's data.
        if (fromCamera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(out.getPath()).toPath(), slip);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            File picked = new File(app.getCacheDir(), "picked.png");
            Files.write(picked.toPath(), slip);
            data = new Intent().setData(Uri.fromFile(picked));
        }
        // A non-null preview drawable shows the returned image was loaded.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
        assertNotNull(((ImageView) screen.findViewById(R.id.camera_preview)).getDrawable());
        return slip;
    }

    private void send(String amount) {
        ((EditText) screen.findViewById(R.id.tv_deposited_amount)).setText(amount);
        screen.findViewById(R.id.btn_send_deposit_receipt).performClick();
    }

    /**
     * Waits until the latest alert is showing with exactly this message. String.valueOf turns a
     * null message into "null" instead of throwing.
     */
    private static void expectAlert(String message) {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    private static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotoOfTheSlipWithTheChosenDateTimeAndAmountIsDeposited() throws Exception {
        openUploadTab();
        byte[] slip = attachSlip(true);

        screen.findViewById(R.id.deposit_date_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March, which gives "6 Mar 2024".
        date.updateDate(2024, 2, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6 Mar 2024", ((TextView) screen.findViewById(R.id.deposit_date_text)).getText().toString());
        screen.findViewById(R.id.deposit_time_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 15:05 is displayed in 12-hour form as "03:05 PM".
        time.updateTime(15, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03:05 PM", ((TextView) screen.findViewById(R.id.deposit_time_text)).getText().toString());

        send("1200");
        expectAlert("Are you sure you want to deposit?");
        tap(DialogInterface.BUTTON_POSITIVE);
        expectAlert("Deposited Successfully");
        LabServer.Call sent = lab.lastRequest("/phlebotomist-deposit/");
        assertEquals("1200", sent.field("deposited_amount"));
        // The date and time are sent unpadded as day/month/year hour:minute, so 6 March at 15:05
        // becomes "6/3/2024 15:5".
        assertEquals("6/3/2024 15:5", sent.field("deposited_date_time"));
        // The lab records the byte length of each uploaded file part.
        assertEquals(Integer.valueOf(slip.length), sent.files.get("deposit_slip"));
        JsonArray deposits = lab.state().getAsJsonArray("deposits");
        JsonObject stored = deposits.get(deposits.size() - 1).getAsJsonObject();
        // The lab stores the new deposit as id 951, dated by the chosen day and left unverified.
        assertEquals(951, stored.get("id").getAsInt());
        assertEquals("2024-03-06", stored.get("day").getAsString());
        assertEquals("unverified", stored.get("status").getAsString());
        // The temporary camera file is gone after the upload.
        assertFalse(new File(app.getExternalFilesDir(null), "image.tmp").exists());

        // OK on the success alert closes the screen.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGalleryImageIsSentAndTheServersRefusalShown() throws Exception {
        openUploadTab();
        byte[] slip = attachSlip(false);
        // 99999 exceeds the amount to deposit, so the lab refuses the deposit after receiving the
        // slip.
        send("99999");
        tap(DialogInterface.BUTTON_POSITIVE);
        expectAlert("The deposited amount is more than the amount to deposit");
        assertEquals(Integer.valueOf(slip.length), lab.lastRequest("/phlebotomist-deposit/").files.get("deposit_slip"));
        // The deposit count stays at 3, so the refused deposit was not stored.
        assertEquals(3, lab.state().getAsJsonArray("deposits").size());
        tap(DialogInterface.BUTTON_POSITIVE);
        // OK on a refusal leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    /** The messages of the dialogs shown by the send button. */
    private String sendShows(String amount) {
        // Only the dialogs shown after this point are collected, each one read as an alert.
        int before = ShadowDialog.getShownDialogs().size();
        send(amount);
        StringBuilder messages = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()))
            messages.append(shadowOf((AlertDialog) d).getMessage()).append(';');
        return messages.toString();
    }

    @Test
    public void noSlipOrNoAmountIsRefused() throws Exception {
        openUploadTab();
        // With neither a slip nor an amount, both checks fire in this order. With only the amount,
        // just the slip check fires.
        assertEquals("Please take deposit slip photo or choose from gallery;Please enter deposited amount;", sendShows(""));
        assertEquals("Please take deposit slip photo or choose from gallery;", sendShows("500"));
        attachSlip(false);
        assertEquals("Please enter deposited amount;", sendShows(""));
        // No deposit request was sent for any of these cases.
        assertNull(lab.lastRequest("/phlebotomist-deposit/"));
    }

    @Test
    public void leavingBeforeTheDepositIsAnsweredIsQuiet() throws Exception {
        openUploadTab();
        attachSlip(false);
        send("1200");
        // Per the helper's name and the test's, the confirmation tap sends the request, and the
        // screen is destroyed before the lab answers "/phlebotomist-deposit/".
        answerAfter(() -> {
            tap(DialogInterface.BUTTON_POSITIVE);
            controller.pause().stop().destroy();
        }, "/phlebotomist-deposit/");
        // The lab still stores the deposit, 3 seeded plus 1, and the late answer must not crash
        // the destroyed screen.
        assertEquals(4, lab.state().getAsJsonArray("deposits").size());
    }
}
