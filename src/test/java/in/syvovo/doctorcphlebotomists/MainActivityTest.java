/*
 * Drives the home screen under Robolectric against the lab server held in `lab`. It checks how
 * today's and the next day's worklist rows are drawn and what tapping them starts. Every test goes
 * through open(), which grants the runtime permissions and marks the questionnaire as answered
 * before MainActivity is built. open() then waits until both list adapters exist, so the tests can
 * index rows at once. Rows are drawn through the adapter's getView rather than taken from laid-out
 * children. The shift test shows that today's slot details stay behind an alert until the
 * start-shift request has been stored.
 */
package in.syvovo.doctorcphlebotomists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.activities.CheckBeforeCallActivity;
import in.syvovo.doctorcphlebotomists.activities.EditPatientActivity;
import in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivity;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import services.LocationService;

public class MainActivityTest extends AppTestBase {

    /** The home screen as SplashActivity opens it, with both worklists loaded; the questionnaire has its own test. */
    private MainActivity open() {
        // The permissions are granted before the activity is built. CallCustomerTest's home()
        // works the other way: it grants only the names carried by the permission request the
        // activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        // This is set in the lab state before setup() runs, so the state the screen loads on start
        // already reports the answers as recorded.
        lab.state().getAsJsonObject("questionnaire").addProperty("answers_already_recorded", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ListView today = home.findViewById(R.id.lvWorklist), nextDay = home.findViewById(R.id.lvNextDayWorklist);
        // The adapters appear only after the worklist requests have been answered, so the main
        // looper is run until both lists have one.
        idleUntil(() -> today.getAdapter() != null && nextDay.getAdapter() != null);
        return home;
    }

    /** A row as the list draws it. */
    private static View row(MainActivity home, int listId, int position) {
        ListView list = home.findViewById(listId);
        // Passing null as the convert view makes the adapter inflate and bind a fresh row,
        // whichever rows the ListView itself has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The found view is cast, so the id must name a TextView inside that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theConstantsLandInClientSettingsAndThePatientFormChecksTheirAgeLimits() {
        MainActivity home = open();
        // The preferences file name comes from the same string resource the app uses, so the test
        // reads the file the app writes.
        SharedPreferences settings = app.getSharedPreferences(app.getString(R.string.client_settings), Context.MODE_PRIVATE);
        // The constants are stored after their own request returns, so the test waits for one of
        // the keys to appear. The -1 defaults below make a missing key fail the check instead of
        // matching by chance.
        idleUntil(() -> settings.contains("show_skip_scan"));
        // A delta of 0 demands an exact float match.
        assertEquals(1f, settings.getFloat("patient_age_start", -1), 0);
        assertEquals(100f, settings.getFloat("patient_age_end", -1), 0);
        assertEquals(1024f, settings.getFloat("phlebotomist_selfie_max_size", -1), 0);
        assertTrue(settings.getBoolean("show_skip_scan", false) && settings.getBoolean("show_vacutainer", false)
                && settings.getBoolean("use_webview_for_coc_enroll", false));

        // Edit the patient of SV-1003 as the slot screen does: 110 is within the default limits, not the server's.
        WorklistItem slot = (WorklistItem) ((ListView) home.findViewById(R.id.lvWorklist)).getAdapter().getItem(1);
        // Builds the edit form with the two extras the slot screen passes: the slot's first order
        // as order_info and the whole slot as worklist.
        EditPatientActivity form = Robolectric.buildActivity(EditPatientActivity.class, new Intent(app, EditPatientActivity.class)
                .putExtra("order_info", slot.getOrders().get(0)).putExtra("worklist", slot)).setup().get();
        EditText age = form.findViewById(R.id.patient_age);
        age.setText("110");
        // Saving is triggered through the menu handler with a fake menu item, so no toolbar click
        // is needed.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_patient_save));
        // 110 is above the stored end limit of 100, so the age field gets this error. The null
        // lastRequest proves that no update was sent.
        assertEquals("Please enter the patient age", String.valueOf(age.getError()));
        assertNull(lab.lastRequest("/update-order-patient/"));

        age.setText("45");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_patient_save));
        // The update is sent asynchronously, so the test waits for the lab to record it before
        // reading its patient_age field of 45.
        idleUntil(() -> lab.lastRequest("/update-order-patient/") != null);
        assertEquals("45", lab.lastRequest("/update-order-patient/").field("patient_age"));
    }

    @Test
    public void todaysWorklistShowsAppointmentAndDropOffRows() {
        MainActivity home = open();
        // Today's list holds five rows, mixing appointment rows and a drop-off row in one adapter
        // with different row layouts.
        assertEquals(5, ((ListView) home.findViewById(R.id.lvWorklist)).getAdapter().getCount());

        View vip = row(home, R.id.lvWorklist, 0);
        // The slot time and its meridiem sit in separate views, here 9:00 and AM.
        assertEquals("9:00", text(vip, R.id.twWorklistSlotTime));
        assertEquals("AM", text(vip, R.id.twWorklistMeridiam));
        // The name view holds more than the name, so only its start is compared.
        assertTrue(text(vip, R.id.twWorklistCustomerName).startsWith("Anita Sharma "));
        assertEquals("12, 4th Cross, HAL 2nd Stage Indiranagar, Bengaluru", text(vip, R.id.twWorklistAddress));
        assertEquals("Landmark: Opposite Indiranagar Metro Station", text(vip, R.id.twWorklistLandmark));
        // The status is compared with the lab's own value for slot 101 rather than a literal.
        assertEquals(lab.worklistItem(101).get("status").getAsString(), text(vip, R.id.tvStatus));
        // The first slot carries a bonus, so the bonus strip is visible and shows the bonus text.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.llPetrolBonus).getVisibility());
        assertEquals("₹20 petrol bonus for this slot", text(vip, R.id.bonusText));

        // "None" hides the landmark, a slot without coordinates has no directions, no bonus text no bonus.
        View noLocation = row(home, R.id.lvWorklist, 2);
        assertEquals("12:00", text(noLocation, R.id.twWorklistSlotTime));
        assertEquals("PM", text(noLocation, R.id.twWorklistMeridiam));
        assertEquals(View.GONE, noLocation.findViewById(R.id.twWorklistLandmark).getVisibility());
        assertEquals(View.GONE, noLocation.findViewById(R.id.twDirectionsAvailable).getVisibility());
        assertEquals(View.GONE, noLocation.findViewById(R.id.llPetrolBonus).getVisibility());

        // Position 3 is the drop-off row, whose time and meridiem live in views of their own.
        View dropOff = row(home, R.id.lvWorklist, 3);
        assertEquals("1:30", text(dropOff, R.id.twDropOffTime));
        assertEquals("PM", text(dropOff, R.id.twDropOffMeridium));
        // On a drop-off row the whole item layout is clickable. The click starts DropoffActivity
        // for result, and its class is compared by name.
        dropOff.findViewById(R.id.llWorklistItem).performClick();
        // getNextStartedActivityForResult removes the intent from Robolectric's queue, so each
        // started screen is read only once.
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("in.syvovo.doctorcphlebotomists.activities.DropoffActivity", opened.intent.getComponent().getClassName());
        // getSlotId returns a boxed Integer, hence intValue for the comparison with 104.
        assertEquals(104, ((WorklistItem) opened.intent.getParcelableExtra("worklist")).getSlotId().intValue());
    }

    @Test
    public void theNextDaysWorklistOpensSlotsAndCallsWithoutAShift() {
        MainActivity home = open();
        // The next day's list has three adapter rows.
        assertEquals(3, ((ListView) home.findViewById(R.id.lvNextDayWorklist)).getAdapter().getCount());
        View first = row(home, R.id.lvNextDayWorklist, 0);
        assertEquals("9:30", text(first, R.id.twWorklistSlotTime));
        assertTrue(text(first, R.id.twWorklistCustomerName).startsWith("Priya Nair"));
        // The row at position 2 exists in the adapter, but its item layout is GONE, so it does not
        // show.
        assertEquals(View.GONE, row(home, R.id.lvNextDayWorklist, 2).findViewById(R.id.llWorklistItem).getVisibility());

        // No shift is started in this test, yet the next day's slot opens directly without the
        // alert today's slots show.
        first.findViewById(R.id.llCustomerDetails).performClick();
        IntentForResult slot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OrderDetailsActivity.class.getName(), slot.intent.getComponent().getClassName());
        assertEquals(201, ((WorklistItem) slot.intent.getParcelableExtra("worklist")).getSlotId().intValue());

        // The call button on a next-day row does not dial. It starts CheckBeforeCallActivity for
        // result with request code 110.
        row(home, R.id.lvNextDayWorklist, 1).findViewById(R.id.ibWorklistCallCustomer).performClick();
        IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CheckBeforeCallActivity.class.getName(), call.intent.getComponent().getClassName());
        assertEquals(110, call.requestCode);
    }

    @Test
    public void startingTheShiftStoresTheTripStartsTrackingAndOpensSlots() {
        MainActivity home = open();
        // Before the shift starts, tapping today's first slot only shows an alert. The null next
        // intent proves that nothing was started.
        row(home, R.id.lvWorklist, 0).findViewById(R.id.llCustomerDetails).performClick();
        assertEquals("Please start the shift to see appointment details", alertMessage());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // Clears the recorded alerts so the next alertMessage() check reads the shift alert, not
        // this one.
        ShadowAlertDialog.reset();

        home.findViewById(R.id.btnStartShift).performClick();
        SharedPreferences trip = app.getSharedPreferences(app.getString(R.string.trip_data), Context.MODE_PRIVATE);
        // The start-shift request completes asynchronously, and day_started in the trip
        // preferences is the marker that it has been stored.
        idleUntil(() -> trip.getBoolean("day_started", false));
        assertEquals("Shift started", alertMessage());
        // 41 is the trip id returned for the shift, stored as a long under current_trip_id.
        assertEquals(41L, trip.getLong("current_trip_id", 0));
        assertEquals("Shift started", ((TextView) home.findViewById(R.id.tvShiftStatus)).getText().toString());
        // The start time is sent as a local date-time: a four-digit year, two-digit month, day,
        // hour, minute and second, then one or more fraction digits.
        assertTrue(lab.lastRequest("/start-shift/").field("trip_start_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+"));
        Intent tracking;
        // Other services may be started first, so started services are popped until
        // LocationService comes up. If the queue runs out first, tracking becomes null and the
        // test fails on getComponent.
        do {
            tracking = shadowOf(app).getNextStartedService();
        } while (!LocationService.class.getName().equals(tracking.getComponent().getClassName()));
        // The tracking service receives the same trip id that was stored in the preferences.
        assertEquals(41L, tracking.getLongExtra("trip_id", 0));

        // The same tap that was refused before the shift now opens OrderDetailsActivity for slot
        // 101.
        row(home, R.id.lvWorklist, 0).findViewById(R.id.llCustomerDetails).performClick();
        IntentForResult slot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OrderDetailsActivity.class.getName(), slot.intent.getComponent().getClassName());
        assertEquals(101, ((WorklistItem) slot.intent.getParcelableExtra("worklist")).getSlotId().intValue());
    }
}
