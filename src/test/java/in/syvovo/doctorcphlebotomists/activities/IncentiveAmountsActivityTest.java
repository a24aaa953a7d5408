/*
 * Robolectric tests for the incentive tables screen. rows flattens a list into "left right;" pairs
 * per row, header included, so each table can be compared as one string. One test starts the
 * screen with the slot completion extras and checks both tables and the completion labels; the
 * other uses a device the server does not know and expects the error alert.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IncentiveAmountsActivityTest extends AppTestBase {

    /**
     * Each row is built with a null convertView, so every position is inflated fresh instead of
     * relying on on-screen children.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(text(row, R.id.tvLeftItem)).append(' ').append(text(row, R.id.tvRightItem)).append(';');
        }
        return out.toString();
    }

    @Test
    public void showsBothTablesAndTheSlotCompletionFigures() {
        // the extras the dashboard's slot tile sends
        Intent intent = new Intent(app, IncentiveAmountsActivity.class)
                .putExtra("completed_slots", 45).putExtra("total_slots", 52).putExtra("slotCompletion", 87);
        // Completed slots 45, total slots 52 and completion 87 are sent as extras; the labels
        // below must show these numbers.
        View screen = Robolectric.buildActivity(IncentiveAmountsActivity.class, intent).setup().get().getWindow().getDecorView();
        ListView rating = screen.findViewById(R.id.lvRating);
        idleUntil(() -> rating.getAdapter() != null);
        // The first entry of each string is the table's header row, followed by each threshold and
        // its amount.
        assertEquals("Rating Incentive;4.0 ₹300;4.5 ₹500;4.8 ₹800;", rows(rating));
        assertEquals("Slot Completion % Incentive;80% ₹500;90% ₹1000;95% ₹1500;", rows(screen.findViewById(R.id.lvSlotCompletion)));
        assertEquals("Your slot completion is 87%", text(screen, R.id.tvSlotCompletion));
        assertEquals("You completed 45 out of 52 slots given to you", text(screen, R.id.tvSlotCompletionDescription));
        assertEquals("45", text(screen, R.id.tvSlotFormulaNumerator));
        assertEquals("52", text(screen, R.id.tvSlotFormulaDenominator));
        assertEquals("87%", text(screen, R.id.tvSlotCompletionPercent));
    }

    @Test
    public void aServerErrorIsReported() {
        // An unregistered device makes the server request fail, which the screen reports with an
        // alert.
        useDevice("unknown-device");
        Robolectric.buildActivity(IncentiveAmountsActivity.class).setup();
        assertEquals("Error Happened. Please contact SyvoVo Office.", alertMessage());
    }
}
