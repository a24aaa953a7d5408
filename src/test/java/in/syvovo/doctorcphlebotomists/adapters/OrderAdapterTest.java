/*
 * Tests the order rows of the slot screen. It also provides static helpers that other order-action
 * tests reuse. The worklist item is parsed from the lab's JSON and passed as the "worklist" extra
 * to build OrderDetailsActivity. `row` finds a drawn row by order id, and `sheetAction` drives a
 * row's bottom sheet. `follow` and `deliver` replay an activity-for-result round trip by hand, and
 * `confirm` accepts the latest alert. The tests cover marking an order collected, the check-in
 * requirement, and reopening a cancelled order.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivity;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import labserver.LabServer;

/** The order rows of the slot screen and their actions (marking an order collected, reopening a cancelled one); helpers shared by the order-action screens' tests. */
@Config(qualifiers = "w400dp-h2400dp")
public class OrderAdapterTest extends AppTestBase {

    /** The slot as the worklist hands it to the slot screen. */
    public static WorklistItem item(LabServer lab, int slotId) {
        // Gson parses the lab's worklist JSON with this date pattern; dates written in another
        // pattern would fail to parse.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(lab.worklistItem(slotId), WorklistItem.class);
    }

    /** Opens the slot screen as the worklist does, checked in. */
    public static OrderDetailsActivity openSlot(LabServer lab, int slotId) {
        // Both flags are set on the lab's slot before the screen is built from it.
        lab.slot(slotId).addProperty("has_begun_trip", true);
        lab.slot(slotId).addProperty("is_checked_in", true);
        return slotScreen(lab, slotId);
    }

    static OrderDetailsActivity slotScreen(LabServer lab, int slotId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("worklist", item(lab, slotId))
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://in.syvovo.doctorcphlebotomists"));
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    /** The drawn row of an order. */
    public static View row(Activity slotScreen, String orderId) {
        // Idling first lets pending list updates draw. Only laid-out children are scanned, so the
        // tall-screen qualifier is what keeps every row on screen.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = slotScreen.findViewById(R.id.lvPatients);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = list.getChildAt(i).findViewById(R.id.twOrderId);
            // Children without an order id view are skipped.
            if (id != null && orderId.equals(id.getText().toString())) return list.getChildAt(i);
        }
        // Fails outright instead of returning null, so a missing row is reported by order id.
        throw new AssertionError("no row for " + orderId);
    }

    /** Taps an action of the order's bottom sheet. */
    public static void sheetAction(Activity slotScreen, String orderId, int actionId) {
        row(slotScreen, orderId).findViewById(R.id.btnOrderActions).performClick();
        // The latest dialog is the sheet that the actions button just opened.
        ShadowDialog.getLatestDialog().findViewById(actionId).performClick();
    }

    /** Starts the screen the given one opened for a result, with the very intent it sent. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen, int requestCode) {
        // This consumes the next started-for-result record. If it is null, the test fails with
        // "nothing started".
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The target is built with the exact intent that was sent, so its extras match what the
        // sender put in.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that opened it. */
    public static void deliver(Activity from, Activity finished) {
        // Idling lets the finish take effect before the check. The result is then delivered with
        // the finished screen's own intent, which the shadow matches to the original request code.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Clicks the positive button of the latest alert. */
    public static void confirm() {
        // Idling after the click runs whatever the alert's handler posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String status(View row) {
        return ((TextView) row.findViewById(R.id.twStatusName)).getText().toString();
    }

    @Test
    public void marksAPlainOrderCollected() {
        // Slot 102 is opened checked in, so completing an order is allowed.
        OrderDetailsActivity slot = openSlot(lab, 102);
        assertEquals("Booked", status(row(slot, "SV-1011")));
        row(slot, "SV-1011").findViewById(R.id.btnCompleteOrder).performClick();
        assertEquals("Are you sure you want to mark the order for Vikram Rao as sample collected?", alertMessage());
        confirm();
        assertEquals("Sample collected for order SV-1011", alertMessage());
        // The lab records status 35 for a collected order.
        assertEquals(35, lab.order("SV-1011").get("status_id").getAsInt());
        assertEquals("Test completed by phlebotomist", lab.lastRequest("/update-order/").field("interaction_log_text"));
        assertEquals("Sample Collected", status(row(slot, "SV-1011")));
        assertEquals(View.GONE, row(slot, "SV-1011").findViewById(R.id.btnCompleteOrder).getVisibility());
    }

    @Test
    public void aBookedOrderWaitsForTheCheckIn() {
        // The trip has begun, but the slot is not checked in.
        lab.slot(101).addProperty("has_begun_trip", true);
        OrderDetailsActivity slot = slotScreen(lab, 101);
        row(slot, "SV-1001").findViewById(R.id.btnCompleteOrder).performClick();
        assertEquals("Please check in before completing the order.", alertMessage());
        // Nothing is started and no update request reaches the lab.
        assertNull(shadowOf(slot).getNextStartedActivity());
        assertNull(lab.lastRequest("/update-order/"));
    }

    @Test
    public void reopensACancelledOrder() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        TextView amount = slot.findViewById(R.id.twOrderDetailsTotalAmount);
        // The total is read as a whole number before the reopen.
        int before = Integer.parseInt(amount.getText().toString());
        assertEquals("Cancelled", status(row(slot, "SV-1004")));
        row(slot, "SV-1004").findViewById(R.id.btnOrderActions).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Order ID : SV-1004", ((TextView) sheet.findViewById(R.id.order_id1)).getText().toString());
        sheet.findViewById(R.id.btnReopenOrder).performClick();
        assertEquals("Order SV-1004 reopened", alertMessage());
        // Reopening puts the order back to status 10, which is shown as Booked.
        assertEquals(10, lab.order("SV-1004").get("status_id").getAsInt());
        assertEquals("Booked", status(row(slot, "SV-1004")));
        int after = Integer.parseInt(amount.getText().toString());
        // The reopened order counts again toward the amount to collect, and the screen's new total
        // equals the lab's "amount_to_collect".
        assertTrue(before + " -> " + after, after > before);
        assertEquals(after, lab.worklistItem(102).get("amount_to_collect").getAsInt());
        // OK closes the slot screen for the worklist to reload
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(slot).getResultCode());
        assertTrue(slot.isFinishing());
    }
}
