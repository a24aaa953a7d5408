/*
 * Opens the PPBS screen from order SV-1011's sheet action on a slot, waits for its four slot rows,
 * and books either a listed slot or a special time. Each booking goes through a confirmation alert
 * and then a success alert. The booking is read back from the lab state's ppbs_bookings map and
 * from the order's fbs_ppbs_info. The tall screen qualifier gives the list room to lay out its
 * rows as children that getChildAt can reach.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.confirm;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.deliver;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.sheetAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A PPBS slot after the fasting sample, from the server's list or at a special time. */
@Config(qualifiers = "w400dp-h2400dp")
public class AddPpbsOrderActivityTest extends AppTestBase {

    static AddPpbsOrderActivity open(OrderDetailsActivity slot) {
        // sheetAction taps the add-PPBS entry for the order, and follow builds the started screen,
        // given request code 104.
        sheetAction(slot, "SV-1011", R.id.llAddPpbsOrder);
        AddPpbsOrderActivity ppbs = follow(slot, AddPpbsOrderActivity.class, 104);
        ListView slots = ppbs.findViewById(R.id.lvPpbsSlots);
        // The slots come from a request, so the test waits until exactly four child rows are laid
        // out.
        idleUntil(() -> slots.getChildCount() == 4);
        return ppbs;
    }

    static void pick(AddPpbsOrderActivity ppbs, int position) {
        ListView slots = ppbs.findViewById(R.id.lvPpbsSlots);
        // Selecting a row reveals the confirm-existing-slot button, which is then pressed.
        slots.performItemClick(slots.getChildAt(position), position, position);
        ppbs.findViewById(R.id.btnConfirmExistingPpbsSlot).performClick();
    }

    @Test
    public void booksASlotFromTheList() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        AddPpbsOrderActivity ppbs = open(slot);
        ListView slots = ppbs.findViewById(R.id.lvPpbsSlots);
        assertEquals("PPBS at 1:00 PM", ((TextView) slots.getChildAt(1).findViewById(R.id.tvSlotText)).getText().toString());
        // The confirm button stays GONE until a row is picked.
        assertEquals(View.GONE, ppbs.findViewById(R.id.btnConfirmExistingPpbsSlot).getVisibility());
        pick(ppbs, 1);
        assertEquals("Are you sure you want to add slot at PPBS at 1:00 PM?", alertMessage());
        confirm();
        assertEquals("Succesfully added PPBS slot", alertMessage());
        // The booking is stored under the key for the 1:00 PM slot and maps to the order id.
        assertEquals("SV-1011", lab.state().getAsJsonObject("ppbs_bookings").get("ppbs-0-1300").getAsString());
        assertEquals("PPBS at 1:00 PM", lab.order("SV-1011").get("fbs_ppbs_info").getAsString());
        // The second confirm dismisses the success alert. deliver then returns the result to the
        // slot, which finishes with result code 10001.
        confirm();
        deliver(slot, ppbs);
        assertTrue(slot.isFinishing());
        assertEquals(10001, shadowOf(slot).getResultCode());
    }

    @Test
    public void slotsThatCannotBeFetchedAreReported() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        // Switching the device after the slot has opened makes the slot fetch fail, so the PPBS
        // screen shows the generic error.
        useDevice("unknown-device");
        sheetAction(slot, "SV-1011", R.id.llAddPpbsOrder);
        follow(slot, AddPpbsOrderActivity.class, 104);
        assertEquals("Something Went Wrong. :(", alertMessage());
    }

    @Test
    public void aBookedSlotIsRefusedAndASpecialTimeTaken() {
        // Pre-booking the 12:30 slot for another order makes the first pick fail on the lab's
        // side.
        lab.state().getAsJsonObject("ppbs_bookings").addProperty("ppbs-0-1230", "SV-1003");
        OrderDetailsActivity slot = openSlot(lab, 102);
        AddPpbsOrderActivity ppbs = open(slot);
        pick(ppbs, 0);
        confirm();
        assertEquals("Something Went Wrong. :(", alertMessage());
        confirm();
        // After the failure the screen stays open so another choice can be made.
        assertFalse(ppbs.isFinishing());

        ppbs.findViewById(R.id.tvCreateSpecialAppointment).performClick();
        assertEquals(View.VISIBLE, ppbs.findViewById(R.id.llSpecialAppointment).getVisibility());
        TimePicker picker = ppbs.findViewById(R.id.tpSpecialAppointmentPicker);
        // 15:45 on the 24-hour picker is shown as 3:45 PM. The hour goes to the lab as 15.
        picker.setCurrentHour(15);
        picker.setCurrentMinute(45);
        ppbs.findViewById(R.id.btnConfirmSpecialAppointment).performClick();
        assertEquals("Are you sure you want to add slot at 3:45 PM?", alertMessage());
        confirm();
        assertEquals("Succesfully added PPBS slot", alertMessage());
        assertEquals("Special appointment at 3:45 PM", lab.order("SV-1011").get("fbs_ppbs_info").getAsString());
        assertEquals("15", lab.lastRequest("/ppbs-slots/").field("hour"));
    }
}
