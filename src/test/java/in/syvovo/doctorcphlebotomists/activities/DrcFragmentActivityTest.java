/*
 * Robolectric tests for the screen that hosts either the recent-feedback list or the monthly
 * extra-petrol list, picked by a string extra. `build` makes the launch intent and `open` drives
 * it to the resumed state. The first two tests wait for the asynchronous load and then check
 * titles and rows against the fixed server data. The last test closes each variant while its
 * request is still pending, on a known device and on one the server does not recognise.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.loaded;
import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.row;
import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DrcFragmentActivityTest extends AppTestBase {

    /** Opened as the dashboard's feedback and petrol tiles open it. */
    private DrcFragmentActivity open(int fragmentType) {
        // `setup()` runs create, start and resume, so the screen's data request is already sent
        // when this returns.
        return build(fragmentType).setup().get();
    }

    private ActivityController<DrcFragmentActivity> build(int fragmentType) {
        // The extra is keyed and valued by string resources, so the activity must compare against
        // the same resource text, not the integer id.
        Intent intent = new Intent(app, DrcFragmentActivity.class)
                .putExtra(app.getString(R.string.fragment_type), app.getString(fragmentType));
        return Robolectric.buildActivity(DrcFragmentActivity.class, intent);
    }

    @Test
    public void recentFeedbackListsEachQuestionsPercentage() {
        DrcFragmentActivity screen = open(R.string.fragment_type_reviews);
        ListView reviews = screen.findViewById(R.id.lvFeedbackReviews);
        // The adapter is only set once the feedback answer arrives, so reading it earlier would
        // fail on null.
        idleUntil(() -> reviews.getAdapter() != null);
        assertEquals("Recent Feedback", screen.getActionBar().getTitle());
        assertEquals(3, reviews.getAdapter().getCount());
        // Position 1 is the second question, which is why its number reads "2)".
        View row = reviews.getAdapter().getView(1, null, reviews);
        assertEquals("2)", text(row, R.id.tvQuestionNo));
        assertEquals("Was gentle while drawing blood", text(row, R.id.tvQuestion));
        assertEquals("88 % said yes", text(row, R.id.tvYesPercent));
    }

    @Test
    public void extraPetrolCostIsListedByMonth() {
        DrcFragmentActivity screen = open(R.string.fragment_type_extra_petrol_cost);
        ExpandableListView costs = loaded(screen, R.id.elv_collection_amounts);
        assertEquals("Extra Petrol", screen.getActionBar().getTitle());
        assertEquals("Extra Petrol", text(screen.getWindow().getDecorView(), R.id.lv_daily_collections));
        assertEquals(2, costs.getExpandableListAdapter().getGroupCount());
        assertEquals("February | 30", row(costs, 0, -1));
        assertEquals("March | 105", row(costs, 1, -1));
        assertEquals("04 Mar '24, Monday | 45", row(costs, 1, 1));
        // Day rows under a month carry no click handler, so a day can't be opened from here.
        assertFalse(costs.getExpandableListAdapter().getChildView(1, 1, false, null, costs).hasOnClickListeners());
    }

    @Test
    public void leavingBeforeTheAnswerOrTheFailureComesIsQuiet() {
        // The loop runs the same close-early sequence for the phlebotomist and for an unregistered
        // device.
        for (String device : new String[] {PHLEBOTOMIST, "some-unknown-phone"}) {
            useDevice(device);
            // There are no assertions here: the test passes as long as tearing the screen down
            // before the pending call resolves throws nothing.
            answerAfter(() -> build(R.string.fragment_type_reviews).setup().pause().stop().destroy(), "/phlebotomist-details/");
            answerAfter(() -> build(R.string.fragment_type_extra_petrol_cost).setup().pause().stop().destroy(), "/get-extra-fuel-cost/");
        }
    }
}
