/*
 * Covers calling customers. Today's call button asks for confirmation, fetches the number from the
 * lab for the slot and starts an ACTION_CALL intent. A next-day call button opens
 * CheckBeforeCallActivity, whose call also starts AfterTheCallActivity to record the outcome. The
 * cancel and postpone outcomes open AfterCallCancelOrderActivity to choose orders. Results are
 * passed back by hand with receiveResult, along the chain from after-call to check to home, and
 * home then reloads the next day's worklist. The tall qualifier lets the lists lay out enough
 * children for getChildAt.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import labserver.LabServer;

/** Calling a customer of today's slot, and the next-day call with its outcome. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class CallCustomerTest extends AppTestBase {

    private MainActivity home() {
        // The questionnaire is marked as answered before the build, so the home screen does not
        // ask it.
        lab.state().getAsJsonObject("questionnaire").addProperty("answers_already_recorded", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are not granted beforehand, so MainActivity starts the system permission
        // request. The names it carries are granted afterwards, and the first test checks that
        // CALL_PHONE is among them.
        Intent ask = shadowOf(main).getNextStartedActivity();
        shadowOf(app).grantPermissions(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        return main;
    }

    /** Waits for the list's rows to be laid out, then taps the call button of the row. */
    private static void tapCall(ListView list, int position) {
        // Rows are read as laid-out children here, so the wait is for the child count to pass the
        // position.
        idleUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.ibWorklistCallCustomer).performClick();
    }

    /** "Yes" sits on the negative button; the confirmation is forgotten so that the next alert is the outcome's. */
    private static void answerYes() {
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        confirmation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued while the wait runs, and get then removes it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private WorklistItem slot(int id) {
        // Turns the lab's stored JSON for the slot straight into the model with Gson.
        return new Gson().fromJson(lab.worklistItem(id), WorklistItem.class);
    }

    private AfterTheCallActivity afterTheCall() {
        // The after-call screen is opened for the next-day slot 201.
        return open(AfterTheCallActivity.class, new Intent(app, AfterTheCallActivity.class).putExtra("worklist", slot(201)));
    }

    /** Picks the outcome, saves it and returns the screen the outcome opens, if any. */
    private Intent saveOutcome(AfterTheCallActivity screen, int label) {
        // Radios are matched by their text against the label's string, so only the radio with the
        // wanted label is clicked.
        for (int id : new int[] {R.id.rbAskedToComeHomeTomorrow, R.id.rbDidNotPickUpPhone, R.id.rbCustomerAskedToCallBack,
                R.id.rbAskedToPostponeOrder, R.id.rbAskedToCancelOrder}) {
            RadioButton radio = screen.findViewById(id);
            if (radio.getText().toString().equals(screen.getString(label))) radio.performClick();
        }
        // Earlier alerts are cleared so that alertShowing() reflects only what the save produces.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.bSaveAfterCallEvent).performClick();
        // Depending on the outcome, saving either shows an alert or starts another screen, so the
        // wait ends on either.
        idleUntil(() -> alertShowing() || shadowOf(screen).peekNextStartedActivity() != null);
        // The reason sent to the lab is the label's text, not a resource id.
        assertEquals(screen.getString(label), lab.lastRequest("/update-phlebotomist-call-event/").field("reason"));
        // Returns null when the outcome only shows an alert.
        return shadowOf(screen).peekNextStartedActivity() == null ? null : nextStarted(screen);
    }

    private static String row(View row) {
        // Joins the patient, tests and fasting text with "|", so a whole row can be checked in one
        // assert.
        return ((TextView) row.findViewById(R.id.twPatientName)).getText() + "|" + ((TextView) row.findViewById(R.id.twTests)).getText()
                + "|" + ((TextView) row.findViewById(R.id.twIsRequiredFasting)).getText();
    }

    private static void tick(ListView orders, int position) {
        idleUntil(() -> orders.getChildCount() > position);
        // Ticking an order is an item click on its laid-out child.
        orders.performItemClick(orders.getChildAt(position), position, position);
    }

    /**
     * Types the reason and presses confirm; the checks for orders and reason run on that press.
     */
    private static void confirm(Activity screen, String reason) {
        ((EditText) screen.findViewById(R.id.postpone_reason)).setText(reason);
        screen.findViewById(R.id.btnConfirmPostponeRequest).performClick();
    }

    @Test
    public void todaysCallButtonConfirmsFetchesTheNumberAndCalls() {
        MainActivity main = home();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));

        tapCall(main.findViewById(R.id.lvWorklist), 0);
        // The call is confirmed before any number is fetched.
        assertEquals("Are you sure you want to call the customer?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answerYes();
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the get-customer-number request, which carries slot_id 101.
        assertEquals("tel:9845012345", call.getDataString());
        assertEquals("101", lab.lastRequest("/get-customer-number/").query.get("slot_id"));
    }

    @Test
    public void sayingNoOrAFailedLookUpPlacesNoCall() {
        MainActivity main = home();
        ListView today = main.findViewById(R.id.lvWorklist);
        tapCall(today, 0);
        // The positive button is "No" here, since "Yes" sits on the negative one, so no number
        // lookup is made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lab.lastRequest("/get-customer-number/"));

        // An unknown device makes the number lookup fail, so an alert shows and no call intent is
        // started.
        useDevice("unknown-device");
        tapCall(today, 1);
        answerYes();
        assertEquals("Failed to get Customer Number. Please try again", alertMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nextDayCallOpensTheChecksThenSavesTheOutcomeAndReloads() {
        // Marking SV-2002 as needing fasting makes the second person's row read "Needs fasting".
        lab.order("SV-2002").addProperty("requires_fasting", true);
        MainActivity main = home();
        tapCall(main.findViewById(R.id.lvNextDayWorklist), 0);
        Intent checkIntent = nextStarted(main);
        assertEquals(CheckBeforeCallActivity.class.getName(), checkIntent.getComponent().getClassName());

        CheckBeforeCallActivity check = open(CheckBeforeCallActivity.class, checkIntent);
        assertEquals("9:30", ((TextView) check.findViewById(R.id.twSlotTime)).getText().toString());
        ListView people = check.findViewById(R.id.peopleTestInfoList);
        idleUntil(() -> people.getChildCount() == 2);
        assertEquals("Priya Nair|Complete Blood Count, Vitamin D (25-OH)|No fasting needed", row(people.getChildAt(0)));
        assertEquals("Rohan Nair|Thyroid Profile (T3, T4, TSH)|Needs fasting", row(people.getChildAt(1)));

        // The check screen also shows an incoming-call button.
        assertEquals(View.VISIBLE, check.findViewById(R.id.bIncomingCallCustomer).getVisibility());
        check.findViewById(R.id.bCallCustomer).performClick();
        answerYes();
        Intent call = nextStarted(check), afterIntent = shadowOf(check).getNextStartedActivity(); // newest first
        assertEquals(AfterTheCallActivity.class.getName(), afterIntent.getComponent().getClassName());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9611077889", call.getDataString());

        AfterTheCallActivity after = open(AfterTheCallActivity.class, afterIntent);
        // Asking to call back opens no further screen, only the saved alert.
        assertNull(saveOutcome(after, R.string.customer_asked_to_call_back));
        assertEquals("Your response has been saved", alertMessage());
        // OK on the saved alert finishes the after-call screen with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(after.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(after).getResultCode());
        // The lab records the call event on slot 201 with the label's text as its reason.
        assertEquals(check.getString(R.string.customer_asked_to_call_back),
                lab.slot(201).getAsJsonArray("_call_events").get(0).getAsJsonObject().get("reason").getAsString());

        // The after-call result is handed back by hand, and the check screen then finishes with
        // RESULT_OK too.
        shadowOf(check).receiveResult(afterIntent, Activity.RESULT_OK, shadowOf(after).getResultIntent());
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // Requests are cleared so the worklist request seen next is the reload, not the first
        // load.
        lab.clearRequests();
        shadowOf(main).receiveResult(checkIntent, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        idleUntil(() -> lab.lastRequest("/worklist/") != null);
        // The reload asks for the next day's list only.
        assertEquals("true", lab.lastRequest("/worklist/").query.get("next_day"));
    }

    @Test
    public void askedToCancelCancelsTheChosenOrdersWithTheReason() {
        AfterTheCallActivity after = afterTheCall();
        Intent cancelIntent = saveOutcome(after, R.string.asked_to_cancel_order);
        // The cancel outcome opens the order chooser with is_cancellation set to true.
        assertEquals(AfterCallCancelOrderActivity.class.getName(), cancelIntent.getComponent().getClassName());
        assertTrue(cancelIntent.getBooleanExtra("is_cancellation", false));

        AfterCallCancelOrderActivity cancel = open(AfterCallCancelOrderActivity.class, cancelIntent);
        assertEquals("Please select Orders to cancel", ((TextView) cancel.findViewById(R.id.tvSelectOrderText)).getText().toString());
        ListView orders = cancel.findViewById(R.id.order_list);
        tick(orders, 0);
        tick(orders, 1);
        confirm(cancel, "Customer is travelling");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists the chosen order ids joined by a comma with no space, in tick order.
        assertTrue(((TextView) dialog.findViewById(R.id.cancellation_details)).getText().toString().endsWith("SV-2001,SV-2002"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The cancel request is asynchronous, and the screen finishes once it has been answered.
        idleUntil(cancel::isFinishing);

        LabServer.Call request = lab.lastRequest("/cancel-orders/");
        assertEquals("201", request.field("slot_id"));
        assertEquals("SV-2001,SV-2002", request.field("order_ids"));
        assertEquals("Customer is travelling", request.field("reason"));
        // Both cancelled orders now have status 22.
        assertEquals(22, lab.order("SV-2001").get("status_id").getAsInt());
        assertEquals(22, lab.order("SV-2002").get("status_id").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());

        // Passing the chooser's result up finishes the after-call screen as well.
        shadowOf(after).receiveResult(cancelIntent, Activity.RESULT_OK, shadowOf(cancel).getResultIntent());
        assertTrue(after.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(after).getResultCode());
    }

    @Test
    public void askedToPostponeMovesTheChosenBookedOrderOffTheSlot() {
        // With SV-2001 at status 22, the postpone intent carries only one order, so position 0 is
        // SV-2002.
        lab.order("SV-2001").addProperty("status_id", 22);
        Intent postponeIntent = saveOutcome(afterTheCall(), R.string.asked_to_postpone_order);
        assertFalse(postponeIntent.getBooleanExtra("is_cancellation", true));
        assertEquals(1, postponeIntent.<Order>getParcelableArrayListExtra("orders").size());

        AfterCallCancelOrderActivity postpone = open(AfterCallCancelOrderActivity.class, postponeIntent);
        tick(postpone.findViewById(R.id.order_list), 0);
        confirm(postpone, "Out of town tomorrow");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idleUntil(postpone::isFinishing);

        LabServer.Call request = lab.lastRequest("/postpone-request/");
        assertEquals("SV-2002", request.field("order_ids"));
        assertEquals("Out of town tomorrow", request.field("postpone_reason"));
        // The slot keeps one order in the lab, and the returned slot lists SV-2001 as its first
        // order.
        assertEquals(1, lab.worklistItem(201).getAsJsonArray("vampire_orders").size());
        WorklistItem returned = shadowOf(postpone).getResultIntent().getParcelableExtra("worklistitem");
        assertEquals("SV-2001", returned.getOrders().get(0).getOrderId());
        assertEquals(Activity.RESULT_OK, shadowOf(postpone).getResultCode());
    }

    @Test
    public void noOutcomeNoOrderOrAShortReasonIsRefused() {
        AfterTheCallActivity after = afterTheCall();
        after.findViewById(R.id.bSaveAfterCallEvent).performClick();
        assertEquals("Please select atleast one option.", alertMessage());
        // Going back with no option chosen shows an alert and keeps the screen open.
        after.onBackPressed();
        assertTrue(alertMessage().startsWith("You have not selected an option."));
        assertFalse(after.isFinishing());

        ArrayList<Order> orders = new ArrayList<>(slot(201).getOrders());
        // The chooser is built directly with the extras the cancel outcome passes.
        AfterCallCancelOrderActivity cancel = open(AfterCallCancelOrderActivity.class, new Intent(app, AfterCallCancelOrderActivity.class)
                .putParcelableArrayListExtra("orders", orders).putExtra("worklistitem", slot(201)).putExtra("is_cancellation", true));
        confirm(cancel, "Customer is travelling");
        assertEquals("Please select atleast one order", alertMessage());
        tick(cancel.findViewById(R.id.order_list), 0);
        // A short reason padded with spaces is still refused, and no cancel request is sent.
        confirm(cancel, "  late ");
        assertEquals("Please enter a descriptive reason", alertMessage());
        assertNull(lab.lastRequest("/cancel-orders/"));
        assertFalse(cancel.isFinishing());
    }
}
