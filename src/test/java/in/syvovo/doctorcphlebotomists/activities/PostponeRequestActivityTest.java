/*
 * Tests of the postpone flow that starts from the slot details screen, run with Robolectric
 * against the fake lab server inherited from AppTestBase. The slot screen's postpone menu item
 * starts PostponeRequestActivity for a result, and that exact intent is used to build the postpone
 * screen. The main test ticks an order, enters a reason and confirms the dialog. It then checks
 * the request the server received, the server's slot state, and what the slot screen does when the
 * postpone screen's result is fed back to it. The other two tests check that validation stops a
 * request before it is sent, and that backing out leaves the slot screen and its slot as they
 * were.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.open;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import labserver.LabServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class PostponeRequestActivityTest extends AppTestBase {

    /**
     * Builds the screen from the intent the slot screen started, so its extras (slot_id among
     * them) reach it. setup() takes it through create, start and resume, so the order list is
     * filled before the test touches it.
     */
    private PostponeRequestActivity postpone(IntentForResult asked) {
        return Robolectric.buildActivity(PostponeRequestActivity.class, asked.intent).setup().get();
    }

    /**
     * Clicks the row through the list's visible child at that index, so the index matches the
     * adapter position only while the list is not scrolled. The position is also passed as the
     * item id.
     */
    private static void tick(PostponeRequestActivity screen, int row) {
        ListView orders = screen.findViewById(R.id.order_list);
        orders.performItemClick(orders.getChildAt(row), row, row);
    }

    @Test
    public void chosenOrdersArePostponedWithTheReasonAndTheSlotScreenHandsTheSlotOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OrderDetailsActivity slot = open(lab, 101).get();
        OrderDetailsActivityTest.fix(app, 12.9716, 77.5946);
        shadowOf(slot).clickMenuItem(R.id.postpone);
        IntentForResult asked = shadowOf(slot).getNextStartedActivityForResult();
        assertEquals(108, asked.requestCode);
        assertEquals(101, asked.intent.getIntExtra("slot_id", 0));

        PostponeRequestActivity screen = postpone(asked);
        // Slot 101 lists two orders, so ticking row 1 chooses the second one, SV-1002; SV-1001
        // stays in the slot.
        assertEquals(2, ((ListView) screen.findViewById(R.id.order_list)).getAdapter().getCount());
        tick(screen, 1);
        // the row drawn again, as on scrolling back, still shows the tick that will be sent
        ListView orders = screen.findViewById(R.id.order_list);
        assertTrue(((CheckBox) orders.getAdapter().getView(1, null, orders).findViewById(R.id.orderCheckBox)).isChecked());
        ((EditText) screen.findViewById(R.id.postpone_reason)).setText("Customer travelling till Friday");
        screen.findViewById(R.id.btnConfirmPostponeRequest).performClick();
        // Confirming does not send anything yet; it opens a dialog whose details text must end
        // with the ids of the ticked orders.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.cancellation_details)).getText().toString().endsWith("orders: SV-1002"));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The request goes out asynchronously and the screen finishes only after the reply, so the
        // test waits for finishing before it reads the server.
        idleUntil(screen::isFinishing);

        LabServer.Call sent = lab.lastRequest("/postpone-request/");
        assertEquals("SV-1002", sent.field("order_ids"));
        assertEquals("Customer travelling till Friday", sent.field("postpone_reason"));
        assertEquals("12.9716", sent.field("latitude"));
        // On the server, SV-1002 has moved to slot 301 as its first order, and slot 101 is left
        // with one order.
        assertEquals("SV-1002", lab.slot(301).getAsJsonArray("vampire_orders").get(0).getAsJsonObject().get("order_id").getAsString());
        assertEquals(1, lab.slot(101).getAsJsonArray("vampire_orders").size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Handing the postpone result back makes the slot screen finish with result code 10001 and
        // pass on a WorklistItem that holds only the remaining order, SV-1001.
        shadowOf(slot).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(slot.isFinishing());
        assertEquals(10001, shadowOf(slot).getResultCode());
        WorklistItem handedOn = shadowOf(slot).getResultIntent().getParcelableExtra("worklistitem");
        assertEquals(1, handedOn.getOrders().size());
        assertEquals("SV-1001", handedOn.getOrders().get(0).getOrderId());
    }

    @Test
    public void noOrderOrAShortReasonIsRefusedBeforeAnythingIsSent() {
        OrderDetailsActivity slot = open(lab, 101).get();
        shadowOf(slot).clickMenuItem(R.id.postpone);
        PostponeRequestActivity screen = postpone(shadowOf(slot).getNextStartedActivityForResult());
        ((EditText) screen.findViewById(R.id.postpone_reason)).setText("Customer travelling");
        screen.findViewById(R.id.btnConfirmPostponeRequest).performClick();
        // A reason alone is not enough: with no order ticked, the first alert is about the
        // selection.
        assertEquals("Please select atleast one order to postpone", alertMessage());

        tick(screen, 0);
        ((EditText) screen.findViewById(R.id.postpone_reason)).setText("  late ");
        screen.findViewById(R.id.btnConfirmPostponeRequest).performClick();
        assertEquals("Please enter a descriptive postpone reason", alertMessage());
        // Neither refusal reached the server.
        assertNull(lab.lastRequest("/postpone-request/"));
    }

    @Test
    public void backingOutOfPostponeKeepsTheSlotScreenAndItsSlot() {
        OrderDetailsActivity slot = open(lab, 101).get();
        shadowOf(slot).clickMenuItem(R.id.postpone);
        IntentForResult asked = shadowOf(slot).getNextStartedActivityForResult();
        PostponeRequestActivity screen = postpone(asked);
        // Back sets RESULT_CANCELED on the postpone screen.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Both forms of a cancelled result are delivered, the screen's own intent and a null one,
        // and neither may make the slot screen finish.
        shadowOf(slot).receiveResult(asked.intent, Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        shadowOf(slot).receiveResult(asked.intent, Activity.RESULT_CANCELED, null); // a system Back gives no data
        assertFalse(slot.isFinishing());
        assertTrue(text(slot, R.id.twOrderDetailsCustomerName).startsWith("Anita Sharma"));
        // The slot screen still shows three patient rows, and the server slot still holds both
        // orders.
        assertEquals(3, ((ListView) slot.findViewById(R.id.lvPatients)).getAdapter().getCount());
        assertEquals(2, lab.slot(101).getAsJsonArray("vampire_orders").size());
    }
}
