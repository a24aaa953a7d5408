/*
 * Tests the add-tests screen that the slot screen's search menu item opens. tab() switches the tab
 * host inside the screen's fragment. rows() waits for a list to reach an expected size and then
 * reads each row's name. The test checks the deals, common tests, search and health-check tabs,
 * the slot_id sent with the requests, and how typing narrows the two search tabs.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTestsActivityTest extends AppTestBase {

    /** Switches, as a tap on its tab does, to the tab at index (0 deals, 1 common tests, 2 search, 3 health check) of the screen's test picker. */
    static void tab(FragmentActivity screen, int index) {
        // The tab host is the root view of the fragment held in addTestsTabHostFragment.
        FragmentTabHost tabs = (FragmentTabHost) screen.getSupportFragmentManager().findFragmentById(R.id.addTestsTabHostFragment).getView();

        tabs.setCurrentTab(index);
    }

    /** The names the list's rows show, once it has the given number of rows. */
    static List<String> rows(FragmentActivity screen, int listId, int count) {
        // Lists are filled by asynchronous calls, so the helper polls until the list exists, has
        // an adapter and holds exactly count rows. This keeps it from reading a list that has not
        // yet been updated.
        idleUntil(() -> {
            ListView list = screen.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        ListView list = screen.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Rows are drawn straight from the adapter with no view to reuse, so rows off the
            // screen can be read too.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.addableProductName);
            // Deal rows carry their name in addableDealName and product rows in
            // addableProductName, so the helper falls back from one to the other.
            names.add((name != null ? name : (TextView) row.findViewById(R.id.addableDealName)).getText().toString());
        }
        return names;
    }

    /** Taps a row of the list, as the user picks a test. */
    static void pick(FragmentActivity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The clicked view comes from the adapter rather than the visible children, so any
        // position can be picked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void eachTabListsTheSlotsItemsAndTypingNarrowsTheSearchTabs() {
        OrderDetailsActivity slot = open(lab, 101).get();
        shadowOf(slot).clickMenuItem(R.id.action_search);
        Intent asked = shadowOf(slot).getNextStartedActivity();
        assertEquals(SearchTestsActivity.class.getName(), asked.getComponent().getClassName());
        SearchTestsActivity screen = Robolectric.buildActivity(SearchTestsActivity.class, asked).setup().get();

        assertEquals(Arrays.asList("Full Body Checkup - 62 Tests", "Diabetes Screening - 3 Tests", "Vitamin Check - 2 Tests"),
                rows(screen, R.id.lvAddableDeals, 3));
        assertEquals("101", lab.lastRequest("/get-addable-deals/").query.get("slot_id"));
        tab(screen, 1);
        assertEquals(Arrays.asList("Complete Blood Count", "Lipid Profile", "Thyroid Profile (T3, T4, TSH)", "Fasting Blood Sugar"),
                rows(screen, R.id.lvCommonTests, 4));

        tab(screen, 2);
        // Before anything is typed, the search tab lists the same four tests.
        assertEquals("Complete Blood Count", rows(screen, R.id.lvSearchTests, 4).get(0));
        ((EditText) screen.findViewById(R.id.etSearchTests)).setText("vit");
        assertEquals(Arrays.asList("Vitamin D (25-OH)"), rows(screen, R.id.lvSearchTests, 1));
        assertEquals("101", lab.lastRequest("/get-addable-products/").query.get("slot_id"));
        ((EditText) screen.findViewById(R.id.etSearchTests)).setText("");
        // Clearing the text brings the list back to four rows.
        rows(screen, R.id.lvSearchTests, 4);

        tab(screen, 3);
        assertEquals(3, rows(screen, R.id.lvHealthCheck, 3).size());
        ((EditText) screen.findViewById(R.id.etSearchHealthCheck)).setText("diab");
        assertEquals(Arrays.asList("Diabetes Care Package"), rows(screen, R.id.lvHealthCheck, 1));
        ((EditText) screen.findViewById(R.id.etSearchHealthCheck)).setText("xray");
        // "xray" matches nothing. An empty count could already hold before the search finishes, so
        // the test waits for the progress bar to go away before checking it.
        idleUntil(() -> screen.findViewById(R.id.pbSearchHealthCheck).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvHealthCheck)).getAdapter().getCount());
    }
}
