/*
 * Robolectric tests for the slot details screen, using slots from the `lab` server. open builds
 * the screen the way a worklist row would, with the slot as a parcelable extra and the app as
 * referrer, and fix feeds GPS fixes to the screen's location listener. The tests cover what each
 * visit stage shows, the begin trip, check-in and check-out steps with the fix sent each time,
 * dropping location updates when leaving, declined and refused steps, adding and removing the
 * doctor consultation, reporting an issue, navigation through the overlay permission and the
 * floating bubble service, and refetching the slot on return and handing it back to the worklist.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import labserver.LabServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import services.FloatingIcon;

public class OrderDetailsActivityTest extends AppTestBase {
    /**
     * Referrer Uri naming the app's own package, attached by open and by the return test.
     */
    static final Uri APP = Uri.parse("android-app://in.syvovo.doctorcphlebotomists");

    /** The slot exactly as the app receives it from the stand-in. */
    static WorklistItem item(LabServer lab, int slotId) {
        // The date format must match the lab's timestamp strings so Gson fills the slot's date
        // fields as the app would.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(lab.worklistItem(slotId), WorklistItem.class);
    }

    /** The slot screen as the worklist row opens it, with the app itself as referrer. */
    static ActivityController<OrderDetailsActivity> open(LabServer lab, int slotId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("worklist", item(lab, slotId)).putExtra(Intent.EXTRA_REFERRER, APP);
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Answers the latest confirmation with its positive (true) or negative button. */
    static void answer(boolean yes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after the click runs whatever the button's handler posted to the main looper.
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the screen started for a result, skipping others. */
    static IntentForResult started(Activity screen, Class<?> target) {
        IntentForResult next;
        // Drains started-for-result intents until one targets the given class; those skipped are
        // consumed and cannot be read again.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(target.getName())) return next;
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    private MainActivity today() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvWorklist);
        // Waits until the worklist has loaded at least one row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return home;
    }

    private View todaysRow(MainActivity home, int position) {
        ListView list = home.findViewById(R.id.lvWorklist);
        // Builds the row afresh and returns its customer details view, the part the tests click.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.llCustomerDetails);
    }

    private void startShift() {
        // Marks the day as started in the trip_data preferences; the tests that open a slot from
        // today's list call this before building the home screen.
        app.getSharedPreferences(app.getString(R.string.trip_data), Context.MODE_MULTI_PROCESS).edit().putBoolean("day_started", true).commit();
    }

    private static View orderRow(Activity screen, int position) {
        ListView orders = screen.findViewById(R.id.lvPatients);
        return orders.getAdapter().getView(position, null, orders);
    }

    @Test
    public void aSlotOpenedFromTodaysListShowsCustomerTimeAmountReportModeAndOrders() {
        startShift();
        MainActivity home = today();
        todaysRow(home, 0).performClick();
        OrderDetailsActivity slot = Robolectric.buildActivity(OrderDetailsActivity.class, started(home, OrderDetailsActivity.class).intent).setup().get();
        assertTrue(text(slot, R.id.twOrderDetailsCustomerName).startsWith("Anita Sharma"));
        Spanned name = (Spanned) ((TextView) slot.findViewById(R.id.twOrderDetailsCustomerName)).getText();
        // The name carries exactly one ImageSpan besides its text.
        assertEquals(1, name.getSpans(0, name.length(), ImageSpan.class).length); // VIP star
        assertEquals("9:00 AM", text(slot, R.id.twOrderDetailsApptTime));
        assertEquals("1400", text(slot, R.id.twOrderDetailsTotalAmount));
        assertEquals("Email Only", text(slot, R.id.twSendingReportsBy));
        // The list counts three rows: two orders plus the row for adding a person.
        assertEquals(3, ((ListView) slot.findViewById(R.id.lvPatients)).getAdapter().getCount()); // two orders + add person
        View first = orderRow(slot, 0), second = orderRow(slot, 1);
        assertEquals("SV-1001", rowText(first, R.id.twOrderId));
        assertEquals("Booked", rowText(first, R.id.twStatusName));
        assertTrue(rowText(first, R.id.twTests).contains("Complete Blood Count"));
        assertTrue(rowText(first, R.id.twTests).contains("Lipid Profile"));
        assertEquals("SV-1002", rowText(second, R.id.twOrderId));
        assertTrue(rowText(second, R.id.twTests).contains("Thyroid Profile"));
        assertTrue(shown(slot, R.id.ll_begintrip));
        assertFalse(shown(slot, R.id.ll_checkin));
        assertTrue(shown(slot, R.id.addSyvovoConsultationTextView));
    }

    @Test
    public void eachStageOfTheVisitShowsItsOwnStepAndReportMode() {
        // Slots 102, 105 and 104 are at different stages; each shows only its own step view.
        OrderDetailsActivity checkedIn = open(lab, 102).get();
        assertTrue(shown(checkedIn, R.id.ll_checkout));
        assertFalse(shown(checkedIn, R.id.ll_begintrip));
        assertTrue(shown(checkedIn, R.id.receiptArrow));
        assertEquals("Email + Courier", text(checkedIn, R.id.twSendingReportsBy));
        assertEquals("Sample Collected", rowText(orderRow(checkedIn, 0), R.id.twStatusName));
        assertEquals("Cancelled", rowText(orderRow(checkedIn, 1), R.id.twStatusName));

        OrderDetailsActivity done = open(lab, 105).get();
        assertTrue(shown(done, R.id.ll_completed));
        assertFalse(shown(done, R.id.ll_checkout));
        assertEquals("Completed at 4:40 PM", text(done, R.id.btn_completed));
        assertEquals("Completed", rowText(orderRow(done, 0), R.id.twStatusName));

        OrderDetailsActivity dropOff = open(lab, 104).get();
        assertTrue(shown(dropOff, R.id.llNoOrderInstructions));
    }

    /** A GPS fix as the device would deliver it to the screen's location listener. */
    static void fix(Context app, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Advancing 21 seconds puts this fix past the 20-second minimum interval; the time stamps
        // are set afterwards so they match the advanced clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // updates come at most every 20 s
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beginTripCheckInAndCheckOutEachSendTheFixAndAdvanceTheSteps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OrderDetailsActivity slot = open(lab, 101).get();
        // This fix is the one begin trip sends; the later fix serves both check-in and check-out.
        fix(app, 12.9716, 77.5946);

        slot.findViewById(R.id.btn_begintrip).performClick();
        answer(true);
        idleUntil(() -> shown(slot, R.id.ll_checkin));
        assertFalse(shown(slot, R.id.ll_begintrip));
        assertEquals("12.9716", lab.lastRequest("/begin-trip/").field("latitude"));
        assertEquals("77.5946", lab.lastRequest("/begin-trip/").field("longitude"));

        fix(app, 12.9719, 77.6412);
        slot.findViewById(R.id.btn_checkin).performClick();
        answer(true);
        idleUntil(() -> shown(slot, R.id.ll_checkout));
        assertEquals("12.9719", lab.lastRequest("/check-in/").field("latitude"));

        slot.findViewById(R.id.btn_checkout).performClick();
        answer(true);
        idleUntil(() -> shown(slot, R.id.ll_completed));
        assertEquals("77.6412", lab.lastRequest("/check-out/").field("longitude"));
        assertEquals("101", lab.lastRequest("/check-out/").field("slot_id"));
        assertTrue(lab.slot(101).get("is_checked_out").getAsBoolean());
        // The completed button shows the check-out string the server stored.
        assertEquals(lab.slot(101).get("checked_out_string").getAsString(), text(slot, R.id.btn_completed));
        assertFalse(shown(slot, R.id.ll_checkout));
    }

    @Test
    public void leavingTheSlotStopsItsLocationUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<OrderDetailsActivity> slot = open(lab, 101);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The screen registers itself as a location listener and must be gone from the list once
        // it is backed out and destroyed.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(slot.get()));
        slot.get().onBackPressed();
        slot.pause().stop().destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(slot.get()));
    }

    @Test
    public void aDeclinedStepSendsNothingAndARefusedOneIsOfferedAgain() {
        OrderDetailsActivity slot = open(lab, 101).get();
        slot.findViewById(R.id.btn_begintrip).performClick();
        // Choosing No sends no begin-trip request.
        answer(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lab.lastRequest("/begin-trip/"));

        OrderDetailsActivity stale = open(lab, 102).get();
        // The server marks slot 102 as not checked in after the screen opened, so check-out is
        // refused and the checkout step stays.
        lab.slot(102).addProperty("is_checked_in", false);
        stale.findViewById(R.id.btn_checkout).performClick();
        answer(true);
        assertEquals("Please check in before checking out", alertMessage());
        assertTrue(shown(stale, R.id.ll_checkout));
        assertFalse(shown(stale, R.id.ll_completed));
    }

    @Test
    public void theDoctorConsultationIsAddedAndRemovedAndTheServersSlotShown() {
        OrderDetailsActivity slot = open(lab, 101).get();
        slot.findViewById(R.id.addSyvovoConsultationTextView).performClick();
        answer(true);
        assertEquals("Added Doctor Consultation Successfully", alertMessage());
        assertTrue(lab.slot(101).get("doctor_consultation_added").getAsBoolean());
        // Adding the consultation raises the total from 1400 to 1700, so it costs 300.
        assertEquals("1700", text(slot, R.id.twOrderDetailsTotalAmount));
        assertTrue(shown(slot, R.id.removeSyvovoConsultationTextView));
        assertFalse(shown(slot, R.id.addSyvovoConsultationTextView));

        // The success alert is dismissed so alertMessage next reads the removal's alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        slot.findViewById(R.id.removeSyvovoConsultationTextView).performClick();
        answer(true);
        assertEquals("Removed Doctor Consultation Successfully", alertMessage());
        assertFalse(lab.slot(101).get("doctor_consultation_added").getAsBoolean());
        assertEquals("1400", text(slot, R.id.twOrderDetailsTotalAmount));
        assertTrue(shown(slot, R.id.addSyvovoConsultationTextView));
    }

    @Test
    public void aConsultationRefusedByTheServerKeepsTheSlotAndSaysSo() {
        OrderDetailsActivity slot = open(lab, 101).get();
        // The server already has the consultation, so adding it fails and the screen keeps the
        // 1400 total and the add option.
        lab.slot(101).addProperty("doctor_consultation_added", true);
        slot.findViewById(R.id.addSyvovoConsultationTextView).performClick();
        answer(true);
        assertEquals("Failed to add consultation. Please try again.", alertMessage());
        assertEquals("1400", text(slot, R.id.twOrderDetailsTotalAmount));
        assertTrue(shown(slot, R.id.addSyvovoConsultationTextView));
        // Slot 102, already checked in, does not offer the consultation.
        assertFalse(shown(open(lab, 102).get(), R.id.addSyvovoConsultationTextView));
    }

    @Test
    public void anIssueNeedsAChoiceThenReachesTheServerAndTheMenuItemGoes() {
        OrderDetailsActivity slot = open(lab, 101).get();
        assertTrue(shadowOf(slot).getOptionsMenu().findItem(R.id.action_report).isVisible());
        assertTrue(shadowOf(slot).clickMenuItem(R.id.action_report));
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btn_confirm).performClick();
        // Confirming with no option chosen puts an error on the first radio button and sends
        // nothing.
        assertEquals("Please pick an issue", ((RadioButton) report.findViewById(R.id.issue_radio_1)).getError().toString());
        assertNull(lab.lastRequest("/report-an-issue/"));

        ((EditText) report.findViewById(R.id.issue_description)).setText("Gate locked, guard absent");
        ((RadioGroup) report.findViewById(R.id.issue_radio_group)).check(R.id.issue_radio_4);
        report.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> !report.isShowing());
        // The fourth option is stored as "Other" along with the typed description.
        JsonObject issue = lab.slot(101).getAsJsonArray("_issues").get(0).getAsJsonObject();
        assertEquals("Other", issue.get("issue").getAsString());
        assertEquals("Gate locked, guard absent", issue.get("issue_description").getAsString());
        // After a report the menu item is hidden, and a reopened slot hides it too.
        assertFalse(shadowOf(slot).getOptionsMenu().findItem(R.id.action_report).isVisible());
        // reopened, the slot offers no second report
        assertFalse(shadowOf(open(lab, 101).get()).getOptionsMenu().findItem(R.id.action_report).isVisible());
    }

    @Test
    public void theFirstIssueIsSentWithoutADescription() {
        OrderDetailsActivity slot = open(lab, 102).get();
        shadowOf(slot).clickMenuItem(R.id.action_report);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.issue_description)).setText("Phone switched off");
        ((RadioGroup) report.findViewById(R.id.issue_radio_group)).check(R.id.issue_radio_1);
        report.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> !report.isShowing());
        assertEquals("Customer not reachable", lab.lastRequest("/report-an-issue/").field("issue"));
        // The first option is sent with an empty description even though one was typed.
        assertEquals("", lab.lastRequest("/report-an-issue/").field("issue_description"));
    }

    @Test
    public void navigateAsksForTheOverlayThenShowsTheBubbleAndOpensMapsAtTheCustomer() {
        // Without overlay permission, navigate first opens the overlay settings for the app's
        // package with request code 1009.
        ShadowSettings.setCanDrawOverlays(false);
        OrderDetailsActivity slot = open(lab, 101).get();
        shadowOf(slot).clickMenuItem(R.id.navigate);
        IntentForResult ask = shadowOf(slot).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:in.syvovo.doctorcphlebotomists", ask.intent.getDataString());
        assertEquals(1009, ask.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // The result is RESULT_CANCELED, yet the screen goes on because the permission is now
        // granted, so it reads the setting rather than the result code.
        shadowOf(slot).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent service = shadowOf(slot).getNextStartedService();
        assertEquals(FloatingIcon.class.getName(), service.getComponent().getClassName());
        Intent maps = shadowOf(slot).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Maps navigation is started with the customer's coordinates and pinned to the maps app
        // package.
        assertEquals("google.navigation:q=12.9719,77.6412", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        // the bubble over the maps app: a tap brings the app back and ends the service
        FloatingIcon bubble = Robolectric.buildService(FloatingIcon.class, service).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(bubble.getSystemService(WindowManager.class));
        List<View> bubbles = windows.getViews().stream().filter(v -> v instanceof ImageView).collect(Collectors.toList());
        assertEquals(1, bubbles.size());
        bubbles.get(0).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), back.getComponent().getPackageName());
        // NEW_TASK is needed to start an activity from the service's context.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A tap also removes the bubble and the service stops itself.
        assertFalse(windows.getViews().contains(bubbles.get(0)));
        assertTrue(shadowOf(bubble).isStoppedBySelf());
    }

    @Test
    public void navigateWithThePermissionGoesStraightToMapsAndWithoutCoordinatesSaysSo() {
        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, the service and maps start directly with slot 102's
        // coordinates.
        OrderDetailsActivity slot = open(lab, 102).get();
        shadowOf(slot).clickMenuItem(R.id.navigate);
        assertEquals(FloatingIcon.class.getName(), shadowOf(slot).getNextStartedService().getComponent().getClassName());
        assertEquals("google.navigation:q=12.9352,77.6245", shadowOf(slot).getNextStartedActivity().getDataString());

        // Slot 103 has no coordinates, so an alert is shown and no service starts.
        OrderDetailsActivity noLocation = open(lab, 103).get();
        shadowOf(noLocation).clickMenuItem(R.id.navigate);
        assertEquals("No location found for the customer", alertMessage());
        assertNull(shadowOf(noLocation).getNextStartedService());

        // When permission stays denied after the settings screen returns, a toast asks for it and
        // no service starts.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(slot).clickMenuItem(R.id.navigate);
        IntentForResult ask = shadowOf(slot).getNextStartedActivityForResult();
        shadowOf(slot).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please allow this permission to show direction", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slot).getNextStartedService());
    }

    @Test
    public void backFromElsewhereTheSlotIsRefetchedShownHandedBackAndTheListReloads() {
        startShift();
        MainActivity home = today();
        todaysRow(home, 0).performClick();
        IntentForResult opened = started(home, OrderDetailsActivity.class);
        ActivityController<OrderDetailsActivity> screen = Robolectric.buildActivity(OrderDetailsActivity.class,
                opened.intent.putExtra(Intent.EXTRA_REFERRER, APP)).setup();
        OrderDetailsActivity slot = screen.get();

        // meanwhile, elsewhere: the trip begun and the consultation added on the server
        lab.slot(101).addProperty("has_begun_trip", true);
        lab.slot(101).addProperty("doctor_consultation_added", true);
        // Taking the screen through pause, stop, restart, start and resume triggers the refetch,
        // which shows the check-in step, the 1700 total and the remove option.
        screen.pause().stop().restart().start().resume();
        idleUntil(() -> shown(slot, R.id.ll_checkin));
        assertEquals("1700", text(slot, R.id.twOrderDetailsTotalAmount));
        assertTrue(shown(slot, R.id.removeSyvovoConsultationTextView));

        // Back returns RESULT_OK with the refetched slot, so the worklist gets the begun trip, the
        // consultation and the 1700 amount.
        slot.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(slot).getResultCode());
        WorklistItem back = shadowOf(slot).getResultIntent().getParcelableExtra("worklist");
        assertTrue(back.getHasBegunTrip());
        assertTrue(back.getDoctorConsultationAdded());
        assertEquals(1700, back.getAmountToCollect().intValue());

        // Requests are cleared so the later check proves the worklist was requested again after
        // the result arrived.
        lab.clearRequests();
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(slot).getResultIntent());
        ListView list = home.findViewById(R.id.lvWorklist);
        // The reloaded list shows row 0 with the status "On the way".
        idleUntil(() -> "On the way".equals(((WorklistItem) list.getAdapter().getItem(0)).getStatus()));
        assertTrue(lab.lastRequest("/worklist/") != null);
    }
}
