/*
 * Robolectric tests for the pick-up person's home, which marks drop-offs and transfers of
 * collected orders. The home lists past drop-offs and vial counts. Mark opens a centre picker for
 * request code 3, and Undo opens an undo list for request code 5. The picker's and the undo
 * screen's results are fed back by hand through `receiveResult`, after which the home posts to the
 * server and reloads its list. Each test picks a device identity first, then checks both the
 * screen and the requests and state the in-memory lab server recorded. The helpers share one
 * pattern: act, then idle the main looper until the asynchronous result is visible.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import labserver.LabServer;

public class DropoffActivityTest extends AppTestBase {

    /** The pick-up person's home as SplashActivity opens it, once the drop-offs have loaded. */
    private DropoffActivity open(Intent intent) {
        // The list fills asynchronously after setup, so `open` waits for at least one drop-off row
        // before handing the screen back. Callers therefore need server data with one or more
        // drop-offs.
        DropoffActivity home = Robolectric.buildActivity(DropoffActivity.class, intent).setup().get();
        idleUntil(() -> rows(home, R.id.llReuploadDropoffs).getChildCount() > 0);
        return home;
    }

    private static LinearLayout rows(Activity activity, int id) {
        // The cast to `LinearLayout` is implicit in the generic `findViewById`, so a wrong id
        // shows up as a ClassCastException at the caller.
        return activity.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Reads the newest alert's message and closes it, so the next one can be awaited. */
    private static String alert() {
        String message = alertMessage();
        // Dismissing matters because `answer` and later `alert` calls look at the latest dialog. A
        // stale open one would be read again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    private static int circleColour(View circle) {
        // The tube colour sits on the layer tagged `inner_circle`, not on the view itself, so both
        // casts must match the drawable the row inflates.
        return ((GradientDrawable) ((LayerDrawable) circle.getBackground()).findDrawableByLayerId(R.id.inner_circle)).getColor().getDefaultColor();
    }

    private static void answer(int button) {
        // The dialog appears only after a posted task runs, so this polls until one exists and is
        // showing before it clicks.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets the button's listener and any request it starts run before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Mark with the given type (0 Dropoff, 1 Transfer) picked. */
    private static void mark(DropoffActivity home, int type) {
        // Types are radio rows in layout order, so 0 is Dropoff and 1 is Transfer, as the helper's
        // doc states.
        rows(home, R.id.llDropoffTypes).getChildAt(type).findViewById(R.id.selectActionRadio).performClick();
        home.findViewById(R.id.btnMarkDropoff).performClick();
    }

    private DropoffPickCenterActivity pickCentre(DropoffActivity home, IntentForResult pick) {
        // Request code 3 identifies the centre picker. The home routes its result by this code.
        assertEquals(3, pick.requestCode);
        return Robolectric.buildActivity(DropoffPickCenterActivity.class, pick.intent).setup().get();
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Selection listeners are posted, so the looper is idled before later assertions depend on
        // the spinner's choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePickUpPersonsHomeListsTheDropOffsAndTheWorklistReloadsAfterIt() {
        useDevice(PICKUP_PERSON);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash decides the next screen only after its own check completes, so this waits for
        // a started activity before taking it.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        DropoffActivity home = open(shadowOf(splash).getNextStartedActivity());
        // nothing was granted: the home asks for the location and the camera
        assertEquals("[" + Manifest.permission.ACCESS_FINE_LOCATION + ", " + Manifest.permission.CAMERA + "]",
                java.util.Arrays.toString(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        LinearLayout dropoffs = rows(home, R.id.llReuploadDropoffs);
        assertEquals(2, dropoffs.getChildCount());
        assertEquals("Dropoff: SyvoVo Central Lab - 8:15 AM", text(dropoffs.getChildAt(0), R.id.reuploadDropoffListInfo));
        assertEquals("Transfer: Dinesh Courier - 8:45 AM", text(dropoffs.getChildAt(1), R.id.reuploadDropoffListInfo));
        assertEquals("Serum", text(rows(home, R.id.llVialCounts).getChildAt(1), R.id.vialName));
        Spinner persons = home.findViewById(R.id.spPickupPerson);
        // The spinner holds four entries, with the person used later for transfers at position 2.
        assertEquals(4, persons.getCount());
        assertEquals("Dinesh Courier", persons.getItemAtPosition(2));

        // The phlebotomist's drop-off row (slot 104) opens the same screen; Back reloads the worklist.
        useDevice(PHLEBOTOMIST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView worklist = main.findViewById(R.id.lvWorklist);
        ListView nextDay = main.findViewById(R.id.lvNextDayWorklist);
        idleUntil(() -> worklist.getAdapter() != null && nextDay.getAdapter() != null);
        // Slot 104 is the fourth worklist row (index 3). Clicking its item layout starts the
        // drop-off screen for a result with request code 1.
        worklist.getAdapter().getView(3, null, worklist).findViewById(R.id.llWorklistItem).performClick();
        IntentForResult row = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DropoffActivity.class.getName(), row.intent.getComponent().getClassName());
        assertEquals(1, row.requestCode);
        DropoffActivity fromRow = open(row.intent);
        assertEquals(2, rows(fromRow, R.id.llReuploadDropoffs).getChildCount());
        fromRow.onBackPressed();
        // Back sets RESULT_OK before finishing, which is what makes the worklist reload.
        assertEquals(Activity.RESULT_OK, shadowOf(fromRow).getResultCode());
        // Requests are cleared so that `lastRequest` below can only return the reload caused by
        // this result.
        lab.clearRequests();
        shadowOf(main).receiveResult(row.intent, Activity.RESULT_OK, shadowOf(fromRow).getResultIntent());
        idleUntil(() -> lab.lastRequest("/worklist/") != null);
        // No `next_day` parameter means the reload is for today's list, not the next-day list.
        assertNull(lab.lastRequest("/worklist/").query.get("next_day"));
    }

    @Test
    public void aDropOffOfTwoOrdersIsRecordedWithTheLocationAndVialCounts() {
        useDevice(PICKUP_PERSON);
        // Status 35 makes SV-1001 eligible, so the picker offers two orders instead of one.
        lab.order("SV-1001").addProperty("status_id", 35); // collected this morning, bound for the central lab
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9784);
        fix.setLongitude(77.6408);
        // Only the last known GPS fix is set, and its coordinates are expected back verbatim in
        // the request.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        DropoffActivity home = open(new Intent(app, DropoffActivity.class));
        LinearLayout vials = rows(home, R.id.llVialCounts);
        ((EditText) vials.getChildAt(0).findViewById(R.id.vialCount)).setText("2");
        ((EditText) vials.getChildAt(1).findViewById(R.id.vialCount)).setText("1");
        ((EditText) vials.getChildAt(3).findViewById(R.id.vialCount)).setText("0");

        mark(home, 0);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        DropoffPickCenterActivity centre = pickCentre(home, pick);
        // Three entries are expected: a prompt plus two centres, with index 1 chosen next.
        assertEquals(3, ((Spinner) centre.findViewById(R.id.spPartnerCenter)).getCount());
        select(centre, R.id.spPartnerCenter, 1);
        select(centre, R.id.spCenterArea, 2);
        ListView orders = centre.findViewById(R.id.lvDropoffOrders);
        assertEquals(2, orders.getAdapter().getCount());
        // each circle keeps its own tube's colour: SV-0902's EDTA and fluoride, the first vial's EDTA
        idleUntil(() -> orders.getChildCount() == 2);
        LinearLayout tubes = orders.getChildAt(1).findViewById(R.id.dropoffVacutainerLayout);
        assertEquals(Color.parseColor("#B57EDC"), circleColour(tubes.getChildAt(0)));
        assertEquals(Color.parseColor("#A9A9A9"), circleColour(tubes.getChildAt(1)));
        assertEquals(Color.parseColor("#B57EDC"), circleColour(((LinearLayout) vials.getChildAt(0).findViewById(R.id.vialColor)).getChildAt(0)));
        // Select-all ticks every listed order, giving the "2 selected" label and both ids in the
        // request.
        centre.findViewById(R.id.btnSelectAllOrders).performClick();
        assertEquals("2 selected", text(centre.getWindow().getDecorView(), R.id.tvSelectedOrders));
        centre.findViewById(R.id.btnConfirmPickCenter).performClick();
        // Confirm finishes the picker. Its result intent is then passed to the home manually,
        // because Robolectric does not route it.
        assertTrue(centre.isFinishing());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(centre).getResultIntent());
        // The home asks for confirmation before posting. The positive button triggers the put
        // request and the list reload.
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> rows(home, R.id.llReuploadDropoffs).getChildCount() == 3);

        LabServer.Call put = lab.lastRequest("/put-dropoffs/");
        assertEquals("12.9784", put.field("latitude"));
        assertEquals("77.6408", put.field("longitude"));
        assertEquals("Dropoff", put.field("dropoffType"));
        assertEquals("Koramangala", put.field("value"));
        assertEquals("SyvoVo Central Lab", put.field("partnerCenter"));
        assertEquals("SV-1001,SV-0902", put.field("order_ids"));
        // Entries are ordered as in the map's `toString`, and the vial entered as 0 does not
        // appear.
        assertEquals("{3=2, 5=1}", put.field("vialInfo"));
        JsonArray stored = lab.state().getAsJsonArray("dropoffs");
        JsonObject recorded = stored.get(stored.size() - 1).getAsJsonObject();
        // The server gave the new drop-off id 601 and stored the orders, vials and "lat,lon"
        // location as sent.
        assertEquals(601, recorded.get("id").getAsInt());
        assertEquals("[\"SV-1001\",\"SV-0902\"]", recorded.get("_order_ids").toString());
        assertEquals("{\"3\":2,\"5\":1}", recorded.get("_vials").toString());
        assertEquals("12.9784,77.6408", recorded.get("_location").getAsString());
        // The new row shows the server's stored `dropoff_time`, so the label is built from the
        // response, not from the device clock.
        assertEquals("Dropoff: SyvoVo Central Lab - " + recorded.get("dropoff_time").getAsString(),
                text(rows(home, R.id.llReuploadDropoffs).getChildAt(2), R.id.reuploadDropoffListInfo));
    }

    @Test
    public void missingChoicesAreRefusedAndATransferGoesToThePickedPerson() {
        useDevice(PICKUP_PERSON);
        DropoffActivity home = open(new Intent(app, DropoffActivity.class));
        // Clicking Mark with no type chosen shows an alert and opens no picker.
        home.findViewById(R.id.btnMarkDropoff).performClick();
        assertEquals("Please select Dropoff or Transfer", alert());

        mark(home, 0);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        DropoffPickCenterActivity centre = pickCentre(home, pick);
        View confirm = centre.findViewById(R.id.btnConfirmPickCenter);
        confirm.performClick();
        // The picker's checks run in order: centre, then area, then at least one order. Each
        // failing check stops at its own alert.
        assertEquals("Please select a partner center", alert());
        select(centre, R.id.spPartnerCenter, 1);
        confirm.performClick();
        assertEquals("Please select an area", alert());
        select(centre, R.id.spCenterArea, 1);
        confirm.performClick();
        assertEquals("Please select atleast one order to drop off", alert());
        ListView orders = centre.findViewById(R.id.lvDropoffOrders);
        // Ticking one checkbox in a fresh row view still updates the shared selection count shown
        // on screen.
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.dropoffOrderCheckBox).performClick();
        assertEquals("1 selected", text(centre.getWindow().getDecorView(), R.id.tvSelectedOrders));
        confirm.performClick();
        Intent picked = shadowOf(centre).getResultIntent();
        assertEquals("SyvoVo Central Lab", picked.getStringExtra("partner_center"));
        assertEquals("Indiranagar", picked.getStringExtra("center_area"));
        // The result carries centre, area and the chosen order ids as extras, which the home turns
        // into the put request.
        assertEquals("[SV-0902]", picked.getStringArrayListExtra("order_ids").toString());
        // Meanwhile someone else dropped that order: the stand-in's refusal is shown.
        lab.state().getAsJsonArray("dropoffs").get(0).getAsJsonObject().getAsJsonArray("_order_ids").add("SV-0902");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Order SV-0902 is not waiting at SyvoVo Central Lab", alert());

        mark(home, 1);
        // A transfer with no person chosen is refused before any request is made.
        assertEquals("Please select the pick-up person to transfer to", alert());
        select(home, R.id.spPickupPerson, 2);
        ((EditText) rows(home, R.id.llVialCounts).getChildAt(3).findViewById(R.id.vialCount)).setText("1");
        mark(home, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> rows(home, R.id.llReuploadDropoffs).getChildCount() == 3);
        LabServer.Call put = lab.lastRequest("/put-dropoffs/");
        assertEquals("Transfer", put.field("dropoffType"));
        assertEquals("Dinesh Courier", put.field("value"));
        assertNull(put.field("partnerCenter"));
        // A transfer sends an empty `order_ids` and no `partnerCenter`, because no picker ran and
        // only vial counts are moved.
        assertEquals("", put.field("order_ids"));
        assertEquals("{7=1}", put.field("vialInfo"));
        // No location permission was granted in this test, so the latitude falls back to 0.0.
        assertEquals("0.0", put.field("latitude")); // no location permission
        assertTrue(text(rows(home, R.id.llReuploadDropoffs).getChildAt(2), R.id.reuploadDropoffListInfo)
                .startsWith("Transfer: Dinesh Courier - "));
    }

    @Test
    public void anUndoneDropOffLeavesTheStandInAndTheList() {
        useDevice(PICKUP_PERSON);
        DropoffActivity home = open(new Intent(app, DropoffActivity.class));
        home.findViewById(R.id.btnUndoDropoff).performClick();
        IntentForResult undo = shadowOf(home).getNextStartedActivityForResult();
        // Request code 5 identifies the undo screen. Its result makes the home reload.
        assertEquals(5, undo.requestCode);
        UndoDropoffActivity screen = Robolectric.buildActivity(UndoDropoffActivity.class, undo.intent).setup().get();
        ListView list = screen.findViewById(R.id.undoListItems);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Transfer: Dinesh Courier at 8:45 AM", text(row, R.id.dropoffCenterName));
        // nothing is asked before a drop-off is picked
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.dropoffConfirm).performClick();
        // The same dialog instance before and after proves Confirm did nothing without a chosen
        // row.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        row.findViewById(R.id.undoSelectRadio).performClick();
        screen.findViewById(R.id.dropoffConfirm).performClick();
        // Declining the confirmation sends no undo request.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(lab.lastRequest("/undo-dropoff/"));
        screen.findViewById(R.id.dropoffConfirm).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(screen::isFinishing);
        // The latest dialog being a ProgressDialog shows one was opened during the undo call.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // shown while the undo ran
        // Row 1 maps to drop-off 502, and after the undo the server holds one drop-off.
        assertEquals("502", lab.lastRequest("/undo-dropoff/").field("dropoff_id"));
        assertEquals(1, lab.state().getAsJsonArray("dropoffs").size());
        shadowOf(home).receiveResult(undo.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idleUntil(() -> rows(home, R.id.llReuploadDropoffs).getChildCount() == 1);

        // With nothing left to undo the screen says so and offers no confirm button.
        lab.state().getAsJsonArray("dropoffs").remove(0);
        // The home is called directly with code 5 to force a reload after the server's last
        // drop-off is removed. The wait also requires the loading dialog to be closed.
        home.onActivityResult(5, Activity.RESULT_OK, new Intent());
        idleUntil(() -> rows(home, R.id.llReuploadDropoffs).getChildCount() == 0
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.btnUndoDropoff).performClick();
        UndoDropoffActivity empty = Robolectric.buildActivity(UndoDropoffActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(app.getString(R.string.no_dropoffs_marked), text(empty.getWindow().getDecorView(), R.id.undoDropoffText));
        // With no drop-offs, the undo screen shows the empty text and hides Confirm entirely.
        assertEquals(View.GONE, empty.findViewById(R.id.dropoffConfirm).getVisibility());
    }
}
