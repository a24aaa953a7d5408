/*
 * Fetches collection and deposit amounts from the server each time the view is created and fills
 * two expandable lists with them. Each list's height is set to the summed measured height of its
 * rows. Expand and collapse listeners record open group positions in per-list fields and then
 * re-measure, so the height follows what is open. On failure it tells a lost connection apart from
 * other errors, logs an analytics event and shows an alert.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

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

public class CollectionsFragment extends Fragment {

    /**
     * Positions of the currently expanded groups in the collections list. Expand adds a position
     * and collapse removes it; the height calculation reads them.
     */
    private List<Integer> collectionExpandedGroups = new ArrayList<>();
    private List<Integer> depositExpandedGroups = new ArrayList<>();
    private List<Integer> rejectedDepositExpandedGroups = new ArrayList<>();
    private static final String TAG = CollectionsFragment.class.getName();
    private ProgressDialog mProgressDialog;
    /**
     * Application context, used for the API, the adapters and analytics; dialogs use getActivity()
     * instead.
     */
    private Context context;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_collections, container, false);
        context = getActivity().getApplicationContext();
        // The fetch starts on every view creation, so coming back to this screen loads the amounts
        // again.
        getCollectionAmounts(view);
        return view;
    }


    /**
     * Shows a blocking spinner, fetches the amounts and fills both lists. The spinner is dismissed
     * on both success and failure; an answer that comes after the screen was left is dropped.
     */
    public void getCollectionAmounts(final View view) {

        // The dialog needs the Activity, so this must run while the fragment is attached, as it
        // does from onCreateView.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Collection Amounts...");
        mProgressDialog.show();
        // Retrofit's callback runs on the main thread, so the views can be touched directly in
        // success and failure.
        SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.CollectionAmountService.class).getCollectionAmounts(new Callback<CollectionAmount>() {
            @Override
            public void success(CollectionAmount collectionAmount, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came
                // Both lists come from the same response: collection amounts here and deposited
                // amounts for the second list.
                CollectionAmountAdapter collectionAmountAdapter = new CollectionAmountAdapter(context, collectionAmount.getCollectionAmounts(), true, false);
                final ExpandableListView elvCollectionAmounts = (ExpandableListView) view.findViewById(R.id.elv_collection_amounts);
                elvCollectionAmounts.setAdapter(collectionAmountAdapter);

                final CollectionAmountAdapter depositAmountAdapter = new CollectionAmountAdapter(context, collectionAmount.getDepositedAmounts(), false, false);
                final ExpandableListView elvDepositedAmounts = (ExpandableListView) view.findViewById(R.id.elv_deposited_amounts);
                elvDepositedAmounts.setAdapter(depositAmountAdapter);


                elvCollectionAmounts.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // The position is recorded before measuring so that this group's children
                        // are counted in the new height.
                        collectionExpandedGroups.add(groupPosition);
                        setListViewHeightBasedOnChildren(elvCollectionAmounts, "Collections");
                    }
                });

                elvCollectionAmounts.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        // The cast to Object picks remove(Object), which removes the value. With
                        // the list [3], remove(3) would be taken as an index and throw, while
                        // remove((Object) 3) leaves an empty list.
                        collectionExpandedGroups.remove((Object) groupPosition);
                        setListViewHeightBasedOnChildren(elvCollectionAmounts, "Collections");
                    }
                });

                elvDepositedAmounts.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        depositExpandedGroups.add(groupPosition);
                        setListViewHeightBasedOnChildren(elvDepositedAmounts, "Deposits");
                    }
                });

                elvDepositedAmounts.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        depositExpandedGroups.remove((Object) groupPosition);
                        setListViewHeightBasedOnChildren(elvDepositedAmounts, "Deposits");
                    }
                });

                // Collapses each position up to the adapter's flat item count so that both lists
                // start folded. Any collapse that fires the listener also clears its entry from
                // the expanded list.
                int count = elvCollectionAmounts.getAdapter().getCount();
                for (int position = 0; position < count; position++)
                    elvCollectionAmounts.collapseGroup(position);

                int countDeposits = elvDepositedAmounts.getAdapter().getCount();
                for (int position = 0; position < countDeposits; position++)
                    elvDepositedAmounts.collapseGroup(position);

                for (int position1 = 0; position1 < countDeposits; position1++)
                    elvDepositedAmounts.collapseGroup(position1);


                // First sizing, after the adapters and listeners are in place; from here on only
                // expand and collapse re-measure.
                setListViewHeightBasedOnChildren(elvCollectionAmounts, "Collections");
                setListViewHeightBasedOnChildren(elvDepositedAmounts, "Deposits");
                // The spinner is dismissed only after both lists are filled.
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // The Activity check comes before failureCase because the alert needs a live
                // Activity.
                if (getActivity() == null) return; // the screen was left before the answer came
                failureCase(error);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * A lost connection is recognised only when the cause's class is exactly
     * NoConnectivityException, since a subclass would not match. Any other error is logged with
     * its message, plus the raw response body when there is one, or as "unknown" when there is no
     * message, and then a generic alert is shown.
     */
    private void failureCase(RetrofitError error) {
        if (error != null && error.getCause() != null && error.getCause().getClass() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else {
            if (error != null && error.getMessage() != null) {

                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    // The body is cast to TypedByteArray and its bytes are decoded with the
                    // platform default charset.
                    String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage() + " " + json);
                } else {
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
                }
            } else {
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + "unknown");
            }
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

    private void showAlert(String msg) {
        // dialogs need an Activity context, an application context has no window token
        new AlertDialog.Builder(getActivity())
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Empty handler: tapping OK only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Adds the measured height of every group row, plus the child rows of groups recorded as
     * expanded for the given type, plus one divider between each pair of rows. For example, 3
     * groups of 50px with group 0 expanded to 2 children of 40px and 1px dividers give 150+80=230,
     * a count of 5 and 4 dividers, so 234. A type other than "Collections", "Deposits" or
     * "Rejected_Deposits" counts group rows only.
     */
    public void setListViewHeightBasedOnChildren(ExpandableListView listView, String type) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured no wider than the list's current width, with unlimited height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int count = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // A fresh view is built for each row (no convertView), used only for measuring.
            View groupItem = adapter.getGroupView(i, false, null, listView);
            count++;
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            int groupItemHeight = groupItem.getMeasuredHeight();
            totalHeight += groupItemHeight;
            if (type.equals("Collections") && collectionExpandedGroups.contains(i)) {
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    View listItem = adapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count++;
                }
            }

            if (type.equals("Deposits") && depositExpandedGroups.contains(i)) {
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    View listItem = adapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count++;
                }
            }

            if (type.equals("Rejected_Deposits") && rejectedDepositExpandedGroups.contains(i)) {
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    View listItem = adapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count++;
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(count - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }
}
