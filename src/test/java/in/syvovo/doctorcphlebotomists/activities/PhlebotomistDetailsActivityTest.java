/*
 * Tests the phlebotomist dashboard, reached through the home screen's dashboard menu item. It
 * checks the month's rating, petrol cost, slot completion and fines, the incentives, and that each
 * tile starts its screen with the right extras. openFromHome waits first for the dashboard intent
 * and then for the rating text, which fills only when the details arrive. A second test empties
 * fines and expects the fines tile hidden. A third destroys the screen while its figures are still
 * loading and expects the waiting dialog closed.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PhlebotomistDetailsActivityTest extends AppTestBase {

    /** Waits for an intent that opens the given screen, skipping those other screens started meanwhile. */
    static Intent started(Activity activity, Class<?> screen) {
        // The one-slot array lets the lambda record a match across idling rounds.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Intents for other screens, and those without a component, are consumed and dropped.
            // The loop stops at the first match or an empty queue, and idleUntil retries after
            // more idling.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private PhlebotomistDetailsActivity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_dashboard);
        PhlebotomistDetailsActivity dashboard = Robolectric.buildActivity(PhlebotomistDetailsActivity.class,
                started(home, PhlebotomistDetailsActivity.class)).setup().get();
        TextView rating = dashboard.findViewById(R.id.tvCurrentMonthRating);
        // The rating text stays empty until the figures arrive, so its length is the readiness
        // signal.
        idleUntil(() -> rating.getText().length() > 0);
        return dashboard;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the next started intent, or null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheMonthsFiguresAndEachTileOpensItsScreen() {
        lab.state().addProperty("current_month_avg_rating", "4.9");
        PhlebotomistDetailsActivity dashboard = openFromHome();

        assertEquals("4.9", text(dashboard, R.id.tvCurrentMonthRating));
        assertEquals("Incentive: +₹ 800", text(dashboard, R.id.tvRatingIncentive));
        assertEquals("₹135", text(dashboard, R.id.tvCurrentMonthPetrolCost));
        // 45 of 52 slots completed this month
        assertEquals("87%", text(dashboard, R.id.tvCurrentMonthSlotsCompleted));
        assertEquals("Incentive: +₹ 500", text(dashboard, R.id.tvSlotsIncentive));
        assertEquals("₹250", text(dashboard, R.id.tvCurrentMonthFines));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llFines).getVisibility());

        assertEquals(CollectionAndDepositActivity.class.getName(), tap(dashboard, R.id.ll_collections).getComponent().getClassName());
        assertEquals(PayslipsActivity.class.getName(), tap(dashboard, R.id.ll_payslips).getComponent().getClassName());
        assertEquals(FinesActivity.class.getName(), tap(dashboard, R.id.llFines).getComponent().getClassName());
        assertEquals(VideoUploadProgressActivity.class.getName(), tap(dashboard, R.id.ll_videouploaded).getComponent().getClassName());
        // The reviews and extra-petrol tiles differ only in the fragment_type extra, whose key is
        // itself a string resource.
        String key = dashboard.getString(R.string.fragment_type);
        assertEquals(dashboard.getString(R.string.fragment_type_reviews), tap(dashboard, R.id.ll_recentfeedback).getStringExtra(key));
        assertEquals(dashboard.getString(R.string.fragment_type_extra_petrol_cost), tap(dashboard, R.id.llExtraPetrol).getStringExtra(key));
        Intent slots = tap(dashboard, R.id.llSlotsCompleted);
        assertEquals(IncentiveAmountsActivity.class.getName(), slots.getComponent().getClassName());
        assertEquals(45, slots.getIntExtra("completed_slots", -1));
        assertEquals(52, slots.getIntExtra("total_slots", -1));
        assertEquals(87, slots.getIntExtra("slotCompletion", -1));
        assertEquals(IncentiveAmountsActivity.class.getName(), tap(dashboard, R.id.llRating).getComponent().getClassName());
        // After all the taps, the dashboard has finished itself.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void withoutFinesTheFinesTileStaysHidden() {
        lab.state().add("fines", new JsonArray());
        PhlebotomistDetailsActivity dashboard = openFromHome();
        // With no fines the total shows ₹0, and both the arrow and the tile are GONE.
        assertEquals("₹0", text(dashboard, R.id.tvCurrentMonthFines));
        assertEquals(View.GONE, dashboard.findViewById(R.id.ivRigitArrow).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.llFines).getVisibility());
    }

    @Test
    public void leavingWhileTheFiguresLoadLeavesNoDialogOpen() {
        // answerAfter is given the /phlebotomist-details/ path, and the check expects its answer
        // only after this block, so the dialog is still showing when the screen is torn down.
        answerAfter(() -> {
            ActivityController<PhlebotomistDetailsActivity> dashboard = Robolectric.buildActivity(PhlebotomistDetailsActivity.class).setup();
            Dialog waiting = ShadowDialog.getLatestDialog();
            // Going through pause, stop and destroy must close the waiting dialog; a dialog still
            // showing on a destroyed activity would leak its window.
            dashboard.pause().stop().destroy();
            assertFalse(waiting.isShowing());
        }, "/phlebotomist-details/");
    }
}
