/*
 * Checks the collections screen reached from the home menu. It must show the same month and day
 * totals as the collections-and-deposits screen and read the server's English dates on a Hindi
 * device. A rejected deposit must open its detail with the slip image. An empty list must collapse
 * to zero height, and a server error must raise an alert. The list-reading helpers come from
 * CollectionAndDepositActivityTest, and Glide is torn down after each test so image loads do not
 * carry over.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.loaded;
import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class CollectionAmountActivityTest extends AppTestBase {

    @After
    public void tearDownGlide() {
        // Glide keeps one instance for the whole process; tearing it down keeps one test's loads
        // and cache out of the next.
        Glide.tearDown();
    }

    private CollectionAmountActivity openFromHome() {
        // The screen is built from the intent the home menu started, so whatever the menu puts on
        // that intent reaches the screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_collections);
        return Robolectric.buildActivity(CollectionAmountActivity.class,
                PhlebotomistDetailsActivityTest.started(home, CollectionAmountActivity.class)).setup().get();
    }

    @Test
    public void fromTheHomeMenuShowsTheSameFigures() {
        CollectionAmountActivity screen = openFromHome();
        ExpandableListView collections = loaded(screen, R.id.elv_collection_amounts);
        assertEquals("₹ 6000.0", ((TextView) screen.findViewById(R.id.total_amount_to_deposit)).getText().toString());
        assertEquals("₹ 800.0", ((TextView) screen.findViewById(R.id.total_unverified_deposits_amount)).getText().toString());
        // Group rows read "month | total". Child indices count days within a month, so (1, 2) is
        // the third day listed under March.
        assertEquals("February | 4400", row(collections, 0, -1));
        assertEquals("March | 4800", row(collections, 1, -1));
        assertEquals("05 Mar '24, Tuesday | 2150", row(collections, 1, 2));
        assertEquals("March | 800", row(loaded(screen, R.id.elv_deposited_amounts), 1, -1));
        assertEquals("March | 1500", row(loaded(screen, R.id.elv_rejected_deposits), 0, -1));
    }

    @Test
    @Config(qualifiers = "hi")
    public void aDeviceInHindiReadsTheServersEnglishDates() {
        ExpandableListView collections = loaded(openFromHome(), R.id.elv_collection_amounts);
        assertEquals(2, collections.getExpandableListAdapter().getGroupCount());
        assertEquals("05 Mar '24, Tuesday | 2150", row(collections, 1, 2));
    }

    @Test
    public void aRejectedDepositOpensItsDetailWithTheSlip() {
        CollectionAmountActivity screen = openFromHome();
        ExpandableListView rejected = loaded(screen, R.id.elv_rejected_deposits);
        // getChildView builds the row directly, so its click listener fires without expanding the
        // group.
        rejected.getExpandableListAdapter().getChildView(0, 0, false, null, rejected).performClick();
        Intent detail = PhlebotomistDetailsActivityTest.started(screen, RejectedDepositDetailActivity.class);
        // The rejected deposit's id, 902, is sent to /rejected_deposits/ as the id query
        // parameter.
        assertEquals("902", lab.lastRequest("/rejected_deposits/").query.get("id"));

        RejectedDepositDetailActivity page = Robolectric.buildActivity(RejectedDepositDetailActivity.class, detail).setup().get();
        assertEquals("Rejected Deposit Details", page.getActionBar().getTitle());
        assertEquals("02 Mar '24, Saturday", ((TextView) page.findViewById(R.id.tv_deposit_date)).getText().toString());
        assertEquals("₹ 1500.0", ((TextView) page.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("The deposit slip photo is blurred; please upload it again.",
                ((TextView) page.findViewById(R.id.tv_rejection_reason)).getText().toString());
        ImageView slip = page.findViewById(R.id.rejected_slip);
        // The slip image loads asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable before checking its width.
        idleUntil(() -> slip.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) slip.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void anEmptyListTakesNoHeight() {
        // Switching the second deposit to approved leaves the rejected list empty; unlike
        // openFromHome, the screen here is built without an intent.
        lab.state().getAsJsonArray("deposits").get(1).getAsJsonObject().addProperty("status", "approved");
        CollectionAmountActivity screen = Robolectric.buildActivity(CollectionAmountActivity.class).setup().get();
        assertEquals(0, loaded(screen, R.id.elv_rejected_deposits).getLayoutParams().height);
    }

    @Test
    public void aServerErrorIsReported() {
        // The server answers an unknown device id with an error, which the screen must report in
        // an alert.
        useDevice("unknown-device");
        Robolectric.buildActivity(CollectionAmountActivity.class).setup();
        assertEquals("Error Happened. Please contact SyvoVo Office.", alertMessage());
    }
}
