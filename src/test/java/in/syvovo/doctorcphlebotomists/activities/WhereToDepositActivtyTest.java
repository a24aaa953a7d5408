/*
 * Checks two things about the where-to-deposit screen. Opened from the deposit screen's menu, it
 * shows text fetched from the server. When the server fails, it raises the office-contact alert.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WhereToDepositActivtyTest extends AppTestBase {

    @Test
    public void theDepositScreensMenuShowsTheServersText() {
        CollectionAndDepositActivity deposits = Robolectric.buildActivity(CollectionAndDepositActivity.class).setup().get();
        // The menu click only records the started intent. That same intent is then used to build
        // the next screen.
        shadowOf(deposits).clickMenuItem(R.id.action_where_to_deposit);
        Intent next = shadowOf(deposits).getNextStartedActivity();
        WhereToDepositActivty where = Robolectric.buildActivity(WhereToDepositActivty.class, next).setup().get();
        TextView text = where.findViewById(R.id.bank_data);
        // The text arrives asynchronously, so the test idles until the view is not empty.
        idleUntil(() -> text.getText().length() > 0);
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith("Where to deposit\n"));
        assertTrue(shown, shown.contains("Deposit the day's cash at any HDFC Bank branch before 6 PM."));
        assertTrue(shown, shown.contains("IFSC\n"));
        assertTrue(shown, shown.contains("HDFC0000123"));
    }

    @Test
    public void aServerErrorIsReported() {
        // This switches to a device the lab does not know, so the screen's request gets an error.
        useDevice("unknown-device");
        Robolectric.buildActivity(WhereToDepositActivty.class).setup();
        assertEquals("Error Happened. Please contact SyvoVo Office.", alertMessage());
    }
}
