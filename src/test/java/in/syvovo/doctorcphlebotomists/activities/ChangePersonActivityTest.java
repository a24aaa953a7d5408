/*
 * Checks that choosing another person for an order asks first. Only after confirmation is the
 * person posted to /change-order-person/, and the new name and age then appear on the slot
 * screen's row. The position helper maps a shown name to its list index so the taps land on the
 * right row. The test waits for the change screen to finish before reading the server's state.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.confirm;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.deliver;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.row;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.sheetAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Giving an order to another of the customer's people. */
@Config(qualifiers = "w400dp-h2400dp")
public class ChangePersonActivityTest extends AppTestBase {

    static int position(ListView people, String name) {
        for (int i = 0; i < people.getChildCount(); i++) {
            if (name.equals(((TextView) people.getChildAt(i).findViewById(R.id.personitem_name)).getText().toString())) return i;
        }
        throw new AssertionError("no person " + name);
    }

    @Test
    public void changesTheOrdersPerson() {
        OrderDetailsActivity slot = openSlot(lab, 101);
        sheetAction(slot, "SV-1002", R.id.btnChangePerson);
        ChangePersonActivity change = follow(slot, ChangePersonActivity.class, 102);
        ListView people = change.findViewById(R.id.lvPeople);
        assertEquals(3, people.getCount());
        // a tap asks first; Cancel sends nothing
        int kavya = position(people, "Kavya Sharma");
        // performItemClick takes the row view, its position and an id; here the position is passed
        // as the id too.
        people.performItemClick(people.getChildAt(kavya), kavya, kavya);
        assertEquals("Change the person of order SV-1002 to Kavya Sharma?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the dialog's negative button must leave the server without any change request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(lab.lastRequest("/change-order-person/"));
        people.performItemClick(people.getChildAt(kavya), kavya, kavya);
        confirm();
        idleUntil(change::isFinishing);
        // The person id goes up as the string "3", and the server stores it under _person as the
        // number 3.
        assertEquals("3", lab.lastRequest("/change-order-person/").field("person_id"));
        assertEquals(3, lab.order("SV-1002").get("_person").getAsInt());
        deliver(slot, change);
        // After the result is delivered, the row is redrawn with Kavya Sharma's name and her age,
        // 12.
        assertEquals("Kavya Sharma", ((TextView) row(slot, "SV-1002").findViewById(R.id.twName)).getText().toString());
        assertEquals("12", ((TextView) row(slot, "SV-1002").findViewById(R.id.twAge)).getText().toString());
    }
}
