/*
 * Loads collection and deposit amounts from a remote service and shows two rupee totals plus three
 * expandable lists: collections, deposits and rejected deposits. A spinner dialog covers the
 * request. On success the views are filled and the lists resized; on failure an analytics event is
 * logged and an alert shown. Each list keeps the positions of its expanded groups in its own
 * field, updated by its expand and collapse listeners. The height routine reads those positions to
 * decide which children to measure. Returning from another activity repeats the whole load.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.CollectionAmountAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.CollectionAmount;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class CollectionAmountActivity extends AppCompatActivity {
    /**
     * Passed as the source of every analytics event this screen logs.
     */
    private static final String TAG = CollectionAmountActivity.class.getName();

    private Context context = this;


    /**
     * Positions of the collections list's currently expanded groups, added on expand and removed
     * on collapse. The two fields below do the same for the deposits and rejected-deposits lists.
     */
    private List<Integer> collectionExpandedGroups = new ArrayList<>();
    private List<Integer> depositExpandedGroups = new ArrayList<>();
    private List<Integer> rejectedDepositExpandedGroups = new ArrayList<>();

    /**
     * Holds the dialog from the latest load; whichever callback runs dismisses the dialog this
     * field points to at that moment.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_collection_amount);
        // Runs after setContentView because the success callback looks up the amount and list
        // views in that layout.
        getCollectionAmounts();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        actionBar.setTitle("Collections");
    }

    public void getCollectionAmounts()
    {
        // A new spinner is built on each load. It cannot be dismissed by touching outside, so it
        // stays up until a callback dismisses it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Collection Amounts...");
        mProgressDialog.show();

        // Builds the service from the rest adapter and starts an asynchronous request; success or
        // failure is called once it completes.
        SyvoVoApi.CollectionAmountService collectionAmountService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.CollectionAmountService.class);
        collectionAmountService.getCollectionAmounts(new Callback<CollectionAmount>() {
            @Override
            public void success(CollectionAmount collectionAmounts, Response response) {

                TextView totalAmountToDeposit = (TextView) findViewById(R.id.total_amount_to_deposit);
                // Both totals are shown as a rupee sign, a space and the server's value, e.g. a
                // value printing as 1500 shows as ₹ 1500.
                totalAmountToDeposit.setText("₹ "+collectionAmounts.getTotalAmountToDeposit().toString());

                TextView totalUnverifiedDepositAmount = (TextView) findViewById(R.id.total_unverified_deposits_amount);
                totalUnverifiedDepositAmount.setText("₹ "+collectionAmounts.getTotalUnverifiedDepositsAmount().toString());

                CollectionAmountAdapter collectionAmountsAdapter = new CollectionAmountAdapter(context, collectionAmounts.getCollectionAmounts(),true, false);
                final ExpandableListView collectionAmountsExpandableListView = (ExpandableListView) findViewById(R.id.elv_collection_amounts);
                collectionAmountsExpandableListView.setAdapter(collectionAmountsAdapter);

                CollectionAmountAdapter depositedAmountAdapter = new CollectionAmountAdapter(context, collectionAmounts.getDepositedAmounts(),false, false);
                final ExpandableListView depositedAmountExpandableListView = (ExpandableListView) findViewById(R.id.elv_deposited_amounts);
                depositedAmountExpandableListView.setAdapter(depositedAmountAdapter);

                CollectionAmountAdapter rejectedDepositedAmountAdapter = new CollectionAmountAdapter(context, collectionAmounts.getRejectedDeposits(),true, true);
                final ExpandableListView rejectedDepositedExpandableListView = (ExpandableListView) findViewById(R.id.elv_rejected_deposits);
                rejectedDepositedExpandableListView.setAdapter(rejectedDepositedAmountAdapter);

                // Each expand listener records the position before resizing, so the height pass
                // includes that group's children. Each collapse listener removes it first, so they
                // are left out.
                collectionAmountsExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        collectionExpandedGroups.add(groupPosition);
                        setListViewHeightBasedOnChildren(collectionAmountsExpandableListView,"Collections");
                    }
                });

                collectionAmountsExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        // The Integer cast makes remove drop the value rather than the element at
                        // that index. Collapsing group 3 while the list holds [3] removes the 3,
                        // instead of asking for index 3 of a one-element list.
                        collectionExpandedGroups.remove((Integer) groupPosition);
                        setListViewHeightBasedOnChildren(collectionAmountsExpandableListView,"Collections");
                    }
                });

                depositedAmountExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        depositExpandedGroups.add(groupPosition);
                        setListViewHeightBasedOnChildren(depositedAmountExpandableListView,"Deposits");
                    }
                });

                depositedAmountExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        depositExpandedGroups.remove((Integer) groupPosition);
                        setListViewHeightBasedOnChildren(depositedAmountExpandableListView,"Deposits");
                    }
                });

                rejectedDepositedExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        rejectedDepositExpandedGroups.add(groupPosition);
                        setListViewHeightBasedOnChildren(rejectedDepositedExpandableListView,"Rejected_Deposits");
                    }
                });

                rejectedDepositedExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        rejectedDepositExpandedGroups.remove((Integer) groupPosition);
                        setListViewHeightBasedOnChildren(rejectedDepositedExpandableListView,"Rejected_Deposits");
                    }
                });

                // Collapses every position up to the row count of the list's flat adapter so each
                // list starts closed. With the collapse listener attached, each call also removes
                // that position from the tracking field, which clears positions left by an earlier
                // load.
                int collectionCount = collectionAmountsExpandableListView.getAdapter().getCount();
                for (int i = 0; i < collectionCount; i++)
                    collectionAmountsExpandableListView.collapseGroup(i);

                int depositCount = depositedAmountExpandableListView.getAdapter().getCount();
                for (int i = 0; i < depositCount; i++)
                    depositedAmountExpandableListView.collapseGroup(i);

                int rejectedDepositCount = (rejectedDepositedExpandableListView.getAdapter().getCount());
                for (int i = 0; i < rejectedDepositCount; i++)
                    rejectedDepositedExpandableListView.collapseGroup(i);

                // Sized once more so every list gets a height even with no groups: an empty list
                // gives 0 rows, 0 dividers and a height of 0.
                setListViewHeightBasedOnChildren(collectionAmountsExpandableListView,"Collections");
                setListViewHeightBasedOnChildren(depositedAmountExpandableListView, "Deposits");
                setListViewHeightBasedOnChildren(rejectedDepositedExpandableListView, "Rejected_Deposits");

                // Dismissed only after all three lists are filled and sized.
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                failureCase(error);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Splits failures into no connectivity and everything else. The cause's class must be exactly
     * NoConnectivityException, so a subclass falls into the server-error branch. Both branches log
     * an OTHERS analytics event and show an alert. The server-error log holds the error message
     * plus the response body when there is one, or the word unknown when there is no message or no
     * error.
     */
    private void failureCase(RetrofitError error) {
        if (error != null && error.getCause() != null && error.getCause().getClass() != null && error.getCause().getClass() == NoConnectivityException.class)
        {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context,EventType.OTHERS.toString(),TAG,"No Internet detected in phone");
        }
        else
        {
            if (error != null && error.getMessage() != null) {
                if (error.getResponse()!= null && error.getResponse().getBody() != null) {
                    // The body is read as a TypedByteArray and its bytes turned into a string with
                    // the platform default charset. The leading space separates it from the
                    // message in the logged text.
                    String responseString = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage() + responseString);
                } else {
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
                }
            } else {
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + "unknown");
            }
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

    private void showAlert(String msg)
    {
        // A plain alert whose OK handler is empty; the dialog closes on the button press by
        // itself.
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        getCollectionAmounts();
    }

    /**
     * Sets the list's height to the measured heights of its group rows, plus the children of
     * groups recorded as expanded, plus the dividers. The label must be "Collections",
     * "Deposits" or "Rejected_Deposits"; any other value counts group rows only.
     */
    public void setListViewHeightBasedOnChildren(ExpandableListView listView, String label) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }

        // Rows are measured no wider than the list's current width and with unbounded height, so
        // each reports its natural height. Before the list has been laid out its width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        int count = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A null convertView makes the adapter build a fresh row just for measuring; the view
            // is not added to the list here.
            View view = listAdapter.getGroupView(i, false, null, listView);
            // count tallies every measured row, groups and children alike, for the divider sum.
            // For example, 3 groups with group 1 expanded over 2 children gives a count of 5.
            count++;
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();

            // The label picks which tracking field applies, so only one of the three blocks can
            // add children for a given list.
            if (label.equals("Collections") && collectionExpandedGroups.contains(i)) {

                // Children are measured the same way as group rows, and only for groups whose
                // position is in the tracking field.
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count++;
                }
            }

            if (label.equals("Deposits") && depositExpandedGroups.contains(i)) {

                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count++;
                }
            }

            if (label.equals("Rejected_Deposits") && rejectedDepositExpandedGroups.contains(i)) {

                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count++;
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows. For example, 5 rows with a 2px divider add 8px; an empty list
        // has none.
        int numberOfDividers = listView.getDividerHeight() * Math.max(count - 1, 0);
        // The sum replaces the layout height, so the list is as tall as its measured rows.
        params.height = totalHeight + numberOfDividers;
        // Setting the params and requesting layout makes the new height take effect on the next
        // layout pass.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true shows the inflated menu.
        getMenuInflater().inflate(R.menu.menu_phlebotomist_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes with the slide-right transition set before the default back handling runs.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
