/*
 * Drives cancelling one order from the slot screen, checking the server state held in lab. The
 * order's sheet action opens the cancel screen. That screen's confirm button needs a typed reason
 * before it posts to /cancel-slot/. The first test checks the empty-reason alert, the posted slot
 * id and reason, the order's new status_id, and that the slot screen then finishes and hands the
 * slot back. The second test checks that neither the cancel screen's own cancel button nor a
 * result with no data changes the order or its status.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.confirm;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.deliver;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.row;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.sheetAction;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Cancelling one order of the slot with a reason. */
@Config(qualifiers = "w400dp-h2400dp")
public class CancelOrderActivityTest extends AppTestBase {

    @Test
    public void cancelsTheOrderWithTheTypedReason() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        sheetAction(slot, "SV-1011", R.id.btnCancelOrder);
        CancelOrderActivity cancel = follow(slot, CancelOrderActivity.class, 109);
        // The prompt is built from the order number and the name of that order's patient.
        assertEquals("Are you sure you want to cancel the order SV-1011 for Vikram Rao?",
                ((TextView) cancel.findViewById(R.id.cancellation_details)).getText().toString());
        // Clicking confirm with the reason field still empty must raise an alert; confirm()
        // answers that alert before the reason is typed.
        cancel.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Please enter the reason for cancellation", alertMessage());
        confirm();
        ((EditText) cancel.findViewById(R.id.cancel_reason)).setText("Customer is travelling");
        cancel.findViewById(R.id.btn_confirm).performClick();
        // The post completes off the click, so the server-side checks wait until the screen is
        // finishing.
        idleUntil(cancel::isFinishing);
        assertEquals("102", lab.lastRequest("/cancel-slot/").field("slot_id"));
        assertEquals("Customer is travelling", lab.lastRequest("/cancel-slot/").field("cancellation_reason"));
        // The stored status_id moves from 10, which the back-out test still expects, to 22.
        assertEquals(22, lab.order("SV-1011").get("status_id").getAsInt());
        // the slot screen hands the slot back for the worklist to reload
        deliver(slot, cancel);
        assertTrue(slot.isFinishing());
        // The slot screen answers its caller with result code 10001 and a WorklistItem extra
        // carrying slot id 102.
        assertEquals(10001, shadowOf(slot).getResultCode());
        assertEquals(102, (int) ((WorklistItem) shadowOf(slot).getResultIntent().getParcelableExtra("worklistitem")).getSlotId());
    }

    @Test
    public void backingOutKeepsTheSlot() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        sheetAction(slot, "SV-1011", R.id.btnCancelOrder);
        CancelOrderActivity cancel = follow(slot, CancelOrderActivity.class, 109);
        // The cancel screen's own cancel button closes it; once its result is delivered, the slot
        // screen stays open and the row still reads Booked.
        cancel.findViewById(R.id.btn_cancel).performClick();
        deliver(slot, cancel);
        assertFalse(slot.isFinishing());
        assertEquals("Booked", status(row(slot, "SV-1011")));
        // a system Back brings no data
        sheetAction(slot, "SV-1011", R.id.btnCancelOrder);
        cancel = follow(slot, CancelOrderActivity.class, 109);
        // Passing RESULT_CANCELED with a null intent checks that the slot screen copes with no
        // data at all: no /cancel-slot/ request is made and status_id stays 10.
        shadowOf(slot).receiveResult(cancel.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(slot.isFinishing());
        assertNull(lab.lastRequest("/cancel-slot/"));
        assertEquals(10, lab.order("SV-1011").get("status_id").getAsInt());
    }
}
