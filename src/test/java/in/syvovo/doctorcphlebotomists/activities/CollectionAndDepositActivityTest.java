/*
 * Checks the collections-and-deposits screen. Collections and deposits are grouped by month with
 * day rows, and a collection day opens its own list. Approved and rejected deposits sit in two
 * tabs, with a reupload action on rejected ones. Answers that arrive around recreation, stop or
 * destroy must neither crash nor get lost. Tests change the deposit state in lab before opening
 * the screen, and answerAfter runs the given lifecycle steps before the /get-collection-amounts/
 * answer is handled. The static row and wait helpers are shared with CollectionAmountActivityTest.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CollectionAndDepositActivityTest extends AppTestBase {

    /**
     * A wrong id gives a NullPointerException from getText rather than an assertion failure.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "month or date | amount" of a group (child < 0) or child row of an expandable list. */
    static String row(ExpandableListView list, int group, int child) {
        // Views are built straight from the adapter with no convertView, so groups need not be
        // expanded or on screen. A group row joins the header date and amount views, a child row
        // its own date and amount views; row(list, 1, -1) gives a month such as "March | 4800".
        ExpandableListAdapter a = list.getExpandableListAdapter();
        View v = child < 0 ? a.getGroupView(group, false, null, list) : a.getChildView(group, child, false, null, list);
        return child < 0 ? text(v, R.id.tv_header_collection_date) + " | " + text(v, R.id.tv_header_collection_amount)
                : text(v, R.id.tv_collection_date) + " | " + text(v, R.id.tv_collection_amount);
    }

    static ExpandableListView loaded(android.app.Activity screen, int id) {
        ExpandableListView list = screen.findViewById(id);
        // The adapter appears only once the amounts arrive, so callers wait for it before reading
        // any row.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    private CollectionAndDepositActivity open() {
        // setup takes the screen from create through resume to visible.
        return build().setup().get();
    }

    private ActivityController<CollectionAndDepositActivity> build() {
        return Robolectric.buildActivity(CollectionAndDepositActivity.class, new Intent(app, CollectionAndDepositActivity.class));
    }

    /** The approved (or rejected) deposit list of the screen, once it has count rows. */
    private static ListView depositList(android.app.Activity screen, int id, int count) {
        // The list may be added later, and after recreation a new list is made, so both its
        // presence and its row count are awaited before it is returned.
        idleUntil(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getAdapter().getCount() == count);
        return screen.findViewById(id);
    }

    @Test
    public void collectionsAreGroupedByMonthAndADayOpensItsCollections() {
        CollectionAndDepositActivity screen = open();
        ExpandableListView collections = loaded(screen, R.id.elv_collection_amounts);
        assertEquals(2, collections.getExpandableListAdapter().getGroupCount());
        assertEquals("February | 4400", row(collections, 0, -1));
        assertEquals("March | 4800", row(collections, 1, -1));
        assertEquals("28 Feb '24, Wednesday | 2400", row(collections, 0, 0));
        ExpandableListView deposits = loaded(screen, R.id.elv_deposited_amounts);
        assertEquals("February | 2400", row(deposits, 0, -1));
        assertEquals("March | 800", row(deposits, 1, -1));
        // Deposited day rows carry no click listener, unlike collection day rows, which open a
        // day's list.
        assertFalse(deposits.getExpandableListAdapter().getChildView(1, 0, false, null, deposits).hasOnClickListeners());

        // Clicking the first February day must request /get-collection-amounts-per-date/ with the
        // date exactly as displayed, and start the daily screen.
        collections.getExpandableListAdapter().getChildView(0, 0, false, null, collections).performClick();
        Intent day = PhlebotomistDetailsActivityTest.started(screen, DailyCollectionsAmountsActivity.class);
        assertEquals("28 Feb '24, Wednesday", lab.lastRequest("/get-collection-amounts-per-date/").query.get("date"));
        DailyCollectionsAmountsActivity daily = Robolectric.buildActivity(DailyCollectionsAmountsActivity.class, day).setup().get();
        assertEquals("28 Feb '24, Wednesday", daily.getSupportActionBar().getTitle());
        ListView items = daily.findViewById(R.id.lv_daily_collection_amounts);
        assertEquals(2, items.getAdapter().getCount());
        View second = items.getAdapter().getView(1, null, items);
        // The second entry shows its slot time in 12-hour form with AM/PM and its amount 950 as "₹
        // 950.0".
        assertEquals("11:30 AM", text(second, R.id.tv_daily_collection_slot_time));
        assertEquals("Sameer Khan", text(second, R.id.tv_daily_collection_patient_name));
        assertEquals("₹ 950.0", text(second, R.id.tv_daily_collection_amount));
    }

    @Test
    public void anEmptyListTakesNoHeight() {
        // Every deposit is marked rejected, which leaves the deposited list empty, so its height
        // must be 0.
        for (JsonElement deposit : lab.state().getAsJsonArray("deposits"))
            deposit.getAsJsonObject().addProperty("status", "rejected");
        assertEquals(0, loaded(open(), R.id.elv_deposited_amounts).getLayoutParams().height);
    }

    @Test
    public void aScreenRecreatedWhileLoadingPutsThePickedDateAndTimeOnItsForm() {
        answerAfter(() -> {
            // The recreate runs before the answer arrives, so the picker callbacks reach the new
            // instance. Month 2 is March because picker months start at 0, and 15:05 shows as
            // 03:05 PM.
            CollectionAndDepositActivity screen = build().setup().recreate().get();
            screen.onDateSet(null, 2024, 2, 7);
            screen.onTimeSet(null, 15, 5);
            View form = screen.getWindow().getDecorView();
            assertEquals("7 Mar 2024", text(form, R.id.deposit_date_text));
            assertEquals("03:05 PM", text(form, R.id.deposit_time_text));
        }, "/get-collection-amounts/");
    }

    @Test
    public void depositsShowApprovedOrRejectedAndReuploadOpensTheUploadTab() {
        // Approving the third deposit brings the unverified total to ₹ 0.0 and leaves two approved
        // deposits and one rejected.
        lab.state().getAsJsonArray("deposits").get(2).getAsJsonObject().addProperty("status", "approved");
        CollectionAndDepositActivity screen = open();
        TextView toDeposit = screen.findViewById(R.id.total_amount_to_deposit);
        idleUntil(() -> toDeposit.getText().length() > 0);
        assertEquals("₹ 6000.0", toDeposit.getText().toString());
        assertEquals("₹ 0.0", ((TextView) screen.findViewById(R.id.total_unverified_deposits_amount)).getText().toString());
        // The deposit lists fill after the totals, so the main looper is drained before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView approved = screen.findViewById(R.id.lvApprovedDepositList);
        assertEquals(2, approved.getAdapter().getCount());
        View row = approved.getAdapter().getView(0, null, approved);
        assertEquals("29 Feb '24, Thursday", text(row, R.id.appDepositDate));
        assertEquals("Verified by accounts", text(row, R.id.appDepositReason));
        // Deposit rows show the bare amount, 2400.0, without the rupee sign used on the totals.
        assertEquals("2400.0", text(row, R.id.appAmount));

        // After switching to the rejected tab, the looper is drained again before that list is
        // read.
        screen.findViewById(R.id.rbRejectedDeposits).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rejected = screen.findViewById(R.id.lvRejectedDepositList);
        assertEquals(1, rejected.getAdapter().getCount());
        row = rejected.getAdapter().getView(0, null, rejected);
        assertEquals("02 Mar '24, Saturday", text(row, R.id.rejectedDepositDate));
        assertEquals("Slip not readable", text(row, R.id.rejectedDepositReason));
        assertEquals("1500.0", text(row, R.id.rejectedAmount));

        // Reupload starts CollectionDepositActivity, which must open on index 2 of its ViewPager.
        row.findViewById(R.id.reuploadDeposit).performClick();
        Intent reupload = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollectionDepositActivity.class.getName(), reupload.getComponent().getClassName());
        CollectionDepositActivity upload = Robolectric.buildActivity(CollectionDepositActivity.class, reupload).setup().get();
        assertEquals(2, ((ViewPager) upload.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void leavingBeforeTheAmountsOrTheFailureComeIsQuiet() {
        // The known device gets a normal answer and the unknown one an error; in both cases the
        // screen is destroyed before the answer and must not fail.
        for (String device : new String[] {PHLEBOTOMIST, "some-unknown-phone"}) {
            useDevice(device);
            answerAfter(() -> build().setup().pause().stop().destroy(), "/get-collection-amounts/");
        }
    }

    @Test
    public void depositsAnsweredWhileTheScreenIsStoppedShowOnReturn() {
        ActivityController<CollectionAndDepositActivity> screen = build();
        // The answer arrives while the screen is stopped; after restart the approved list must
        // show its one row.
        answerAfter(() -> screen.setup().pause().stop(), "/get-collection-amounts/");
        screen.restart().start().resume();
        depositList(screen.get(), R.id.lvApprovedDepositList, 1);
    }

    @Test
    public void depositListsComeBackWhenTheScreenIsRecreated() {
        ActivityController<CollectionAndDepositActivity> screen = build().setup();
        // With the default state, one approved deposit is shown. Recreation must rebuild that
        // list, and after switching to the rejected tab, another recreation must still show the
        // approved list.
        depositList(screen.get(), R.id.lvApprovedDepositList, 1);
        screen.recreate();
        depositList(screen.get(), R.id.lvApprovedDepositList, 1);
        screen.get().findViewById(R.id.rbRejectedDeposits).performClick();
        depositList(screen.get(), R.id.lvRejectedDepositList, 1);
        screen.recreate();
        depositList(screen.get(), R.id.lvApprovedDepositList, 1);
    }
}
