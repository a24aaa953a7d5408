/*
 * Robolectric tests for editing an order's list of tests, reached from slot 101's order sheet
 * through the OrderAdapterTest helpers openSlot, sheetAction, follow and deliver. total reads the
 * screen's total label, and add picks a product by name from the Common Tests tab of the add-tests
 * view. The main test removes a test, adds one, has a duplicate refused, confirms the total in a
 * popup and checks both the server's order items and the slot row after the result is delivered. A
 * second test cuts the network and expects the update error. The tall window qualifier keeps every
 * list row laid out so getChildAt can reach it.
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

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Removing and adding an order's tests. */
@Config(qualifiers = "w400dp-h2400dp")
public class EditOrderItemActivityTest extends AppTestBase {

    static String total(EditOrderItemActivity edit) {
        return ((TextView) edit.findViewById(R.id.tvOrderItemsTotalAmount)).getText().toString();
    }

    /** Picks a product in the add-tests view's Common Tests tab. */
    static void add(EditOrderItemActivity edit, String name) {
        // Opening the add-test menu item shows the tab host fragment the rest of this helper
        // searches.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_test));
        Fragment tabs = edit.getSupportFragmentManager().findFragmentById(R.id.addTestsTabHostFragment);
        ((TabHost) tabs.getView()).setCurrentTabByTag("CommonTestTab");
        // Idling lets the tab switch and its list setup run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = tabs.getView().findViewById(R.id.lvCommonTests);
        // The tests load asynchronously, so the helper waits until the list has items.
        idleUntil(() -> tests.getCount() > 0);
        // Items that are not AddableProduct are skipped; the first product whose name matches
        // exactly is clicked, with its position also used as the row id.
        for (int i = 0; i < tests.getCount(); i++) {
            Object test = tests.getItemAtPosition(i);
            if (test instanceof AddableProduct && ((AddableProduct) test).getName().equals(name)) {
                tests.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails loudly when no product has the name, instead of leaving the order unchanged.
        throw new AssertionError("no test " + name);
    }

    @Test
    public void removesAndAddsTestsAndSavesThem() {
        OrderDetailsActivity slot = openSlot(lab, 101);
        sheetAction(slot, "SV-1001", R.id.btnEditTest);
        EditOrderItemActivity edit = follow(slot, EditOrderItemActivity.class, 100);
        ListView items = edit.findViewById(R.id.patients_order_items);
        // The order starts with two items totalling 950; removing the second brings it to 350, so
        // that item cost 600. Adding the thyroid profile makes 850, so it costs 500.
        assertEquals(2, items.getCount());
        assertEquals("950", total(edit));

        items.getChildAt(1).findViewById(R.id.btnRemoveItem).performClick();
        confirm();
        assertEquals(1, items.getCount());
        assertEquals("350", total(edit));
        add(edit, "Thyroid Profile (T3, T4, TSH)");
        assertEquals("850", total(edit));

        // the same test twice is refused
        add(edit, "Thyroid Profile (T3, T4, TSH)");
        // With the same test listed twice, confirming shows the duplicate alert instead of the
        // confirm popup.
        edit.findViewById(R.id.btnOrderItemConfirm).performClick();
        assertEquals("Please remove duplicate tests from list.", alertMessage());
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // The duplicate is the third row (index 2); after removing it no update has been sent yet.
        items.getChildAt(2).findViewById(R.id.btnRemoveItem).performClick();
        confirm();
        assertNull(lab.lastRequest("/update-order-items/"));

        edit.findViewById(R.id.btnOrderItemConfirm).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The confirm popup repeats the 850 total before anything is sent; its OK button sends the
        // update.
        assertEquals("850", ((TextView) popup.findViewById(R.id.tvConfirmTotalAmount)).getText().toString());
        popup.findViewById(R.id.btnConfirmOk).performClick();
        assertEquals("Successfully Updated Order", alertMessage());
        // The server now holds two items, the second being the product added through the tab.
        assertEquals(2, lab.order("SV-1001").getAsJsonArray("order_items").size());
        assertEquals(5003, lab.order("SV-1001").getAsJsonArray("order_items").get(1).getAsJsonObject().get("product_random_id").getAsInt());
        confirm();
        // deliver hands the edit screen's result back to the slot screen, whose row then lists
        // both test names in order.
        deliver(slot, edit);
        assertEquals("Complete Blood Count, Thyroid Profile (T3, T4, TSH)",
                ((TextView) row(slot, "SV-1001").findViewById(R.id.twTests)).getText().toString());
    }

    @Test
    public void anUpdateThatCannotReachTheServerIsReported() {
        OrderDetailsActivity slot = openSlot(lab, 101);
        sheetAction(slot, "SV-1001", R.id.btnEditTest);
        EditOrderItemActivity edit = follow(slot, EditOrderItemActivity.class, 100);
        // With no active network, the update that follows the confirm popup's OK ends in the error
        // alert.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        edit.findViewById(R.id.btnOrderItemConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmOk).performClick();
        assertEquals("Error Updating Order. Please contact Support.", alertMessage());
    }
}
