/*
 * Fetches extra petrol cost entries and shows them as groups in an expandable list, reusing the
 * collection amount screen with its deposit views hidden. onCreateView starts the fetch, and the
 * callback fills the list through a new adapter. The expand and collapse listeners record open
 * groups in collectionExpandedGroups and then call setListViewHeightBasedOnChildren, which sets
 * the list's height to fit every visible row. On failure, failureCase shows an alert and logs an
 * analytics event. Any activity result starts the fetch again.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.CollectionAmountAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ExtraPetrolCostFragment extends Fragment {
    /**
     * The full class name, passed as the source tag of every analytics event logged by
     * failureCase.
     */
    private static final String TAG = ExtraPetrolCostFragment.class.getName();
    /**
     * Replaced on each fetch; the callbacks dismiss whichever dialog the latest fetch created.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Positions of the groups that are open right now, read by setListViewHeightBasedOnChildren to
     * decide whose child rows to measure.
     */
    private List<Integer> collectionExpandedGroups = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_collection_amount, container, false);
        // The shared layout also holds deposit totals, which have no meaning here, so both deposit
        // views are removed from layout.
        rootView.findViewById(R.id.llAmountToDeposit).setVisibility(View.GONE);
        rootView.findViewById(R.id.lv_deposit_amounts).setVisibility(View.GONE);
        // The view with this id is used as the heading of the one list that stays visible.
        TextView textView = rootView.findViewById(R.id.lv_daily_collections);
        textView.setText("Extra Petrol");
        // The list itself is not touched here; the callback finds it through the activity once the
        // answer arrives.
        getExtraPetrolCosts();
        getActivity().getActionBar().setTitle("Extra Petrol");
        return rootView;
    }

    /**
     * Shows a modal spinner and fetches the petrol cost groups. Each inner list is one group in
     * the expandable list. The spinner is dismissed on both success and failure; an answer that
     * comes after the screen was left is dropped.
     */
    public void getExtraPetrolCosts()
    {
        // A new dialog per fetch. Only outside touches are blocked, so the back key can still
        // close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Extra Petrol...");
        mProgressDialog.show();

        // Captured now because the callback runs later, when getActivity may have changed; the
        // adapter is built with this context.
        final Context context = getActivity();
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.CollectionAmountService collectionAmountApi = restAdapter.create(SyvoVoApi.CollectionAmountService.class);
        collectionAmountApi.getPetrolFuelCost(new Callback<List<List<CollectionAmountItem>>>() {
            @Override public void success(List<List<CollectionAmountItem>> collectionAmountItems, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came
                // Set collection list
                CollectionAmountAdapter collectionAmountAdapter = new CollectionAmountAdapter(context, collectionAmountItems, false, false);
                final ExpandableListView collectionAmountListView = getActivity().findViewById(R.id.elv_collection_amounts);
                collectionAmountListView.setAdapter(collectionAmountAdapter);

                // The only type for which setListViewHeightBasedOnChildren counts child rows; any
                // other string would size the list for group headers alone.
                final String type = "Collections";
                // Setup the group expand/collapse listeners for dynamically expanding ListView
                collectionAmountListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    // The position is stored before measuring, so the newly opened group's
                    // children are included in the height.
                    public void onGroupExpand(int groupPos) {
                        // Keep track of all expanded groups for future use
                        collectionExpandedGroups.add(groupPos);
                        // Update list view height
                        setListViewHeightBasedOnChildren(collectionAmountListView, type);
                    }
                });

                collectionAmountListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    public void onGroupCollapse(int groupPos) {
                        // Keep track of all expanded groups for future use
                        collectionExpandedGroups.remove(Integer.valueOf(groupPos));
                        // Update list view height
                        setListViewHeightBasedOnChildren(collectionAmountListView, type);
                    }
                });

                // Right after setAdapter no group is open, so this flat row count equals the group
                // count.
                int count = collectionAmountListView.getAdapter().getCount();
                // Collapse all groups at bootup
                for (int i = 0; i < count; i++){
                    // The listeners are attached by now, so each collapse also passes through the
                    // collapse listener and drops that position from collectionExpandedGroups.
                    collectionAmountListView.collapseGroup(i);
                }
                // Sizes the list for the collapsed state, then the spinner goes away.
                setListViewHeightBasedOnChildren(collectionAmountListView, type);
                mProgressDialog.dismiss();
            }

            @Override public void failure(RetrofitError error) {
                if (getActivity() == null) return; // the screen was left before the answer came
                // The alert is shown before the spinner is dismissed, and both happen only while
                // an activity is still attached.
                failureCase(error);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Splits failures into no connectivity and everything else. Only a cause whose class is
     * exactly NoConnectivityException counts as offline. Otherwise the logged text is the error
     * message plus the raw response body decoded as a String, the message alone when there is no
     * body, or "unknown" when the error or its message is null. Every non-connectivity case shows
     * the same generic alert.
     */
    private void failureCase(RetrofitError error){
        String json = "";
        String res = "";
        // The application context outlives the activity, so the analytics calls do not depend on
        // the screen staying open.
        final Context context = getActivity().getApplicationContext();
        if(error != null && error.getCause() != null && error.getCause().getClass() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        }
        else {
            if(error != null && error.getMessage() != null) {
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    // The body is read as a TypedByteArray and its bytes are decoded with the
                    // platform default charset.
                    json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    res = " " + json;
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + (error.getMessage() + res));
                } else
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
            }
            else
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: unknown");
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

    private void showAlert(String alertMessage) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Alert")
                .setMessage(alertMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Empty on purpose: the dialog closes itself when the button is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Reloads on every result, whatever the request or result code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getExtraPetrolCosts();
    }

    /**
     * Sets the list's height to the sum of its visible rows, so it shows every row without
     * scrolling itself. Example: three 60px groups, group 1 open with two 40px children, divider
     * 2px: 180 + 80 = 260, five rows give four gaps of 8px, so the height is 268.
     */
    public void setListViewHeightBasedOnChildren(ExpandableListView listView, String type) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        // Before an adapter is set there is nothing to measure, and the height is left unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Each row may be as wide as the list but no wider; its height is left unbounded so it
        // reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int rowCount = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A fresh view is built only for measuring (convertView is null); it is never added to
            // the list.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            rowCount++;
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Child rows count only for the "Collections" type, and only for groups recorded as
            // open.
            if (type.equals("Collections")) {
                if (collectionExpandedGroups.contains(i)) {
                    for(int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null, listView);
                        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                        totalHeight += listItem.getMeasuredHeight();
                        rowCount++;
                    }
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider for each gap between rows, which is rowCount - 1.
        params.height = totalHeight
                + (listView.getDividerHeight() * (rowCount - 1));
        listView.setLayoutParams(params);
        // Asks the view to lay itself out again so the new height takes effect.
        listView.requestLayout();
    }
}
