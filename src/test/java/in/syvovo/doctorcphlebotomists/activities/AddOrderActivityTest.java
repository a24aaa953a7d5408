/*
 * Tests the add-order screen. Its fragments run in order: a choice of person, either an existing
 * one from lv_people or a new one through the patient form, then a tab host for picking tests,
 * then the order-item list with its total and a confirm dialog. Helpers borrowed from
 * OrderDetailsActivityTest and SearchTestsActivityTest drive the slot screen and the test picker.
 * A confirmed order is stored in the lab, and its result is handed back to the slot screen, which
 * lists the new order. The main looper is idled after each fragment change so that showing() sees
 * the committed fragment.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.answer;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.item;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.open;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.rowText;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.shown;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.text;
import static in.syvovo.doctorcphlebotomists.activities.SearchTestsActivityTest.pick;
import static in.syvovo.doctorcphlebotomists.activities.SearchTestsActivityTest.rows;
import static in.syvovo.doctorcphlebotomists.activities.SearchTestsActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class AddOrderActivityTest extends AppTestBase {

    /** The add-order screen as the slot screen's add-person row opens it. */
    private AddOrderActivity addOrder(int slotId) {
        // Passes the same two extras the slot screen sends: the slot id and the slot itself as a
        // WorklistItem taken from the lab by item().
        Intent intent = new Intent(app, AddOrderActivity.class).putExtra("slot_id", slotId).putExtra("worklist", item(lab, slotId));
        return Robolectric.buildActivity(AddOrderActivity.class, intent).setup().get();
    }

    private static boolean showing(AddOrderActivity screen, int fragmentId) {
        // findFragmentById returns null when no fragment has that id, and then this throws instead
        // of returning false.
        return screen.getSupportFragmentManager().findFragmentById(fragmentId).isVisible();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Returns null when the field has no error, so a test can compare the message directly.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Picks a common test (0 CBC 350, 3 fasting sugar 120, no fee) from the test picker. */
    private static void pickCommon(AddOrderActivity screen, int position) {
        // Tab 1 holds the common tests. rows is given the expected count of 4 before pick taps the
        // wanted row.
        tab(screen, 1);
        rows(screen, R.id.lvCommonTests, 4);
        pick(screen, R.id.lvCommonTests, position);
        // Idling lets the fragment change that follows a pick run before the caller checks what is
        // showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Confirms the order items and the order, and returns the outcome's message. */
    private static String confirmOrder(AddOrderActivity screen) {
        // The confirm button only opens a dialog; its OK button is what sends the order.
        // alertMessage then reads the outcome.
        screen.findViewById(R.id.btnOrderItemConfirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirmOk).performClick();
        return alertMessage();
    }

    @Test
    public void anOrderForAnExistingPersonWithTestsFromTheTabsJoinsTheSlot() {
        OrderDetailsActivity slot = open(lab, 102).get();
        ListView orders = slot.findViewById(R.id.lvPatients);
        // The last adapter row is the add-person row, so count minus one reaches it.
        orders.getAdapter().getView(orders.getAdapter().getCount() - 1, null, orders).findViewById(R.id.ll_add_person).performClick();
        IntentForResult asked = shadowOf(slot).getNextStartedActivityForResult();
        // 101 is the request code the slot screen uses for this screen. receiveResult later pairs
        // the result with this same intent.
        assertEquals(101, asked.requestCode);
        AddOrderActivity screen = Robolectric.buildActivity(AddOrderActivity.class, asked.intent).setup().get();

        ListView people = screen.findViewById(R.id.lv_people);
        assertEquals(2, people.getAdapter().getCount());
        // performItemClick is passed the row view, its position and an id of 0.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0); // Vikram Rao
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(showing(screen, R.id.addTestsTabHostFragment));
        // Position 3 is the fasting sugar test at 120, which is why the total reads 120.
        pickCommon(screen, 3);
        assertTrue(showing(screen, R.id.orderItemFragment));
        assertEquals("120", text(screen, R.id.tvOrderItemsTotalAmount));

        // The add-new-test menu item goes back to the picker, this time on the deals tab.
        shadowOf(screen).clickMenuItem(R.id.action_add_new_test);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tab(screen, 0);
        rows(screen, R.id.lvAddableDeals, 3);
        pick(screen, R.id.lvAddableDeals, 1); // Diabetes Screening, 799
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) screen.findViewById(R.id.patients_order_items)).getAdapter().getCount());
        // The two items now sum to 120 + 799 = 919.
        assertEquals("919", text(screen, R.id.tvOrderItemsTotalAmount));

        screen.findViewById(R.id.btnOrderItemConfirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Vikram Rao", ((TextView) confirm.findViewById(R.id.tvConfirmPatientName)).getText().toString());
        assertEquals("919", ((TextView) confirm.findViewById(R.id.tvConfirmTotalAmount)).getText().toString());
        confirm.findViewById(R.id.btnConfirmOk).performClick();
        assertEquals("Successfully Created Order, ID:- SV-1101", alertMessage());
        // SV-1101 is the id the lab assigned. The stored order keeps person 4, the existing person
        // picked from row 0, and both items.
        JsonObject added = lab.order("SV-1101");
        assertEquals(4, added.get("_person").getAsInt());
        assertEquals(2, added.getAsJsonArray("order_items").size());

        // Acknowledging the success alert finishes the screen with a result intent.
        answer(true);
        assertTrue(screen.isFinishing());
        // Hands the add screen's result back to the slot screen, as happens when that screen
        // returns.
        shadowOf(slot).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(6, orders.getAdapter().getCount()); // five orders + add person
        assertEquals("SV-1101", rowText(orders.getAdapter().getView(4, null, orders), R.id.twOrderId));
        assertTrue(rowText(orders.getAdapter().getView(4, null, orders), R.id.twTests).contains("Diabetes Screening"));
    }

    @Test
    public void aNewPersonsFormIsCheckedAndTheBookingFeeAddedOnceForAFeeTest() {
        // The age limits are written straight into client settings under the resource keys.
        // commit() stores them before the screen is built.
        app.getSharedPreferences(app.getString(R.string.client_settings), Context.MODE_MULTI_PROCESS).edit()
                .putFloat(app.getString(R.string.patient_age_start_key), 1f).putFloat(app.getString(R.string.patient_age_end_key), 100f).commit();
        AddOrderActivity screen = addOrder(103);
        screen.findViewById(R.id.tv_add_person).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(showing(screen, R.id.patientFragment));

        // Each press of next stops at the first field that fails, so the fields are filled in one
        // at a time: name, email, phone, then age.
        shadowOf(screen).clickMenuItem(R.id.action_add_person_next);
        assertEquals("Please enter the patient name", error(screen, R.id.patient_name));
        type(screen, R.id.patient_name, "Lata Iyer");
        shadowOf(screen).clickMenuItem(R.id.action_add_person_next);
        assertEquals("Please enter an email address", error(screen, R.id.customer_email));
        type(screen, R.id.customer_email, "lata.iyer@example.com");
        // An eight-digit phone number is refused; the ten-digit one below passes.
        type(screen, R.id.patient_phone, "98860112");
        shadowOf(screen).clickMenuItem(R.id.action_add_person_next);
        assertEquals("Please enter valid phone number", error(screen, R.id.patient_phone));
        type(screen, R.id.patient_phone, "9886011225");
        // 101 is above the end limit of 100 written at the top, so the form stays on the patient
        // fragment.
        type(screen, R.id.patient_age, "101");
        shadowOf(screen).clickMenuItem(R.id.action_add_person_next);
        assertEquals("Please enter the patient age", error(screen, R.id.patient_age));
        assertTrue(showing(screen, R.id.patientFragment));

        type(screen, R.id.patient_age, "58");
        shadowOf(screen).clickMenuItem(R.id.action_add_person_next);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(showing(screen, R.id.addTestsTabHostFragment));
        pickCommon(screen, 3); // no booking fee on this test
        assertFalse(shown(screen, R.id.llBookingFee));
        shadowOf(screen).clickMenuItem(R.id.action_add_new_test);
        pickCommon(screen, 0); // Rs 50 fee
        assertTrue(shown(screen, R.id.llBookingFee));
        assertEquals("VTM Kit Fee", text(screen, R.id.bookingFeeAddOnName));
        assertEquals("50", text(screen, R.id.tvBookingFee));
        // The total is 120 + 350 + 50 = 520, with the fee counted once.
        assertEquals("520", text(screen, R.id.tvOrderItemsTotalAmount));

        assertEquals("Successfully Created Order, ID:- SV-1101", confirmOrder(screen));
        // Reads the persons entry at index 13, the one this order created, with person_id 101.
        JsonObject patient = lab.state().getAsJsonArray("persons").get(13).getAsJsonObject();
        assertEquals(101, patient.get("person_id").getAsInt());
        assertEquals("Lata Iyer", patient.get("name").getAsString());
        assertEquals("58", patient.get("age").getAsString());
        assertEquals("9886011225", patient.get("phone").getAsString());
        // The fee is stored on the order as its first add-on.
        assertEquals("VTM Kit Fee", lab.order("SV-1101").getAsJsonArray("_add_ons").get(0).getAsJsonObject().get("add_on_name").getAsString());
    }

    @Test
    public void aTestPickedTwiceIsRefused() {
        AddOrderActivity screen = addOrder(101);
        ListView people = screen.findViewById(R.id.lv_people);
        // Picks the existing person at position 1, which goes straight to the test picker.
        people.performItemClick(people.getAdapter().getView(1, null, people), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pickCommon(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.action_add_new_test);
        // Picks the same common test at position 0 a second time.
        pickCommon(screen, 0);
        screen.findViewById(R.id.btnOrderItemConfirm).performClick();
        // The duplicate check runs when confirm is pressed, before any dialog. No
        // add-order-to-slot request is recorded.
        assertEquals("Please remove duplicate tests from list.", alertMessage());
        assertNull(lab.lastRequest("/add-order-to-slot/"));
    }
}
