/*
 * Tests the reporting-time screen that opens from an order's action sheet, using OrderAdapterTest
 * helpers: openSlot opens the slot screen, sheetAction taps the action for the order, and follow
 * builds the screen started with request code 112. The tall screen qualifier keeps every row laid
 * out as a child of the list.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.sheetAction;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Each person of the slot, then their tests with the time the report is due. */
@Config(qualifiers = "w400dp-h2400dp")
public class ReportingTimeActivityTest extends AppTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsReportingTimesPerPersonAndTest() {
        // Only the second item of SV-1001 gets its own time; the test expects every other test to
        // show "Same day, 8 PM".
        lab.order("SV-1001").getAsJsonArray("order_items").get(1).getAsJsonObject().addProperty("reporting_time", "Next day, 6 PM");
        OrderDetailsActivity slot = openSlot(lab, 101);
        sheetAction(slot, "SV-1001", R.id.btnReportingTime);
        ReportingTimeActivity times = follow(slot, ReportingTimeActivity.class, 112);
        ListView rows = times.findViewById(R.id.list);
        // Five rows: for each of the two people, a header row with an empty time, followed by that
        // person's tests.
        assertEquals(5, rows.getChildCount());
        String[][] expected = {{"Anita Sharma", ""}, {"Complete Blood Count", "Same day, 8 PM"}, {"Lipid Profile", "Next day, 6 PM"},
                {"Rahul Sharma", ""}, {"Thyroid Profile (T3, T4, TSH)", "Same day, 8 PM"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(rows.getChildAt(i), R.id.test_name));
            assertEquals(expected[i][1], text(rows.getChildAt(i), R.id.test_time));
        }
    }
}
