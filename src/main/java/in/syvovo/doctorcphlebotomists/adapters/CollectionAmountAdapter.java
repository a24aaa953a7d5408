/*
 * Groups collection amounts into an expandable list with one header per month and the individual
 * entries as its children. The constructor takes a list of lists. For each non-empty inner list it
 * builds a header item named after the month of its first entry and carrying the summed amount,
 * then maps that header to the inner list. All group and child lookups go first through
 * _listDataHeader and then through _listDataChild, so the two are always filled together. Two
 * flags fixed at construction decide what a tapped child does: fetch a rejected-deposit record,
 * fetch the per-date breakdown and open the matching screen, or do nothing.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.DailyCollectionsAmountsActivity;
import in.syvovo.doctorcphlebotomists.activities.RejectedDepositDetailActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;
import in.syvovo.doctorcphlebotomists.models.DailyCollectionAmountItem;
import in.syvovo.doctorcphlebotomists.models.RejectedDepositData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectionAmountAdapter extends BaseExpandableListAdapter {

    /**
     * Log tag for the rejected deposit record that the API returns.
     */
    private final String TAG = CollectionAmountAdapter.class.getName();
    private Context _context;
    /**
     * Group headers in display order. Each element is also the key into _listDataChild, so
     * position n here selects the children of group n.
     */
    private List<CollectionAmountItem> _listDataHeader; // header titles
    /**
     * Maps each generated header object to the inner list it summarises, with children kept in the
     * order they were given.
     */
    private HashMap<CollectionAmountItem, List<CollectionAmountItem>> _listDataChild;// child data in format of header title, child title
    /**
     * When false, children show no arrow and get no click handler at all.
     */
    private Boolean is_individual_items_clickable;
    /**
     * Chooses which request a child tap makes: the rejected-deposit lookup by id when true, or the
     * per-date collection lookup otherwise.
     */
    private Boolean is_rejected_deposits;

    public CollectionAmountAdapter(Context context, List<List<CollectionAmountItem>> collectionAmountItemList,
                                   Boolean is_individual_items_clickable, Boolean is_rejected_deposits) {
        super();
        this._context = context;

        _listDataHeader = new ArrayList<>(collectionAmountItemList.size());
        _listDataChild = new HashMap<>(collectionAmountItemList.size());
        this.is_individual_items_clickable = is_individual_items_clickable;
        this.is_rejected_deposits = is_rejected_deposits;

        for (List<CollectionAmountItem> _collectionAmounts : collectionAmountItemList) { //Group Item Collections
            // Empty inner lists are skipped, so there can be fewer groups than outer lists and
            // group positions may not match the outer list's indices.
            if(_collectionAmounts.size() > 0) {
                // Formats only the full month name, in the default locale, for the header title.
                SimpleDateFormat outputSdf = new SimpleDateFormat("MMMM");
                String from_month_year = _collectionAmounts.get(0).getDate().split(",")[0];
                String to_month_year = _collectionAmounts.get(_collectionAmounts.size() - 1).getDate().split(",")[0];
                // Takes the text before the first comma of the first entry's date, strips
                // apostrophes and turns spaces into slashes so it fits dd/MMM/yy. A value shaped
                // like "dd Mon 'yy, ..." becomes "dd/Mon/yy".
                String formatted_from_date = _collectionAmounts.get(0).getDate().split(",")[0].replace("'","").replace(" ","/");
                Date date = null;
                try {
                    date = new SimpleDateFormat("dd/MMM/yy", Locale.ENGLISH).parse(formatted_from_date);
                }catch (ParseException e){
                    e.printStackTrace();
                }
                // Only the first entry's month names the group, whatever months the later entries
                // fall in.
                String month_name = outputSdf.format(date);
                // The header reuses the first entry's id.
                Integer _id = _collectionAmounts.get(0).getId();
                Double total_amount = 0.0;
                // Add Collection Amounts of all Individual Items
                for (CollectionAmountItem collectionAmountItem : _collectionAmounts) {
                    // Summed as a Double. For entries of 1200 and 800.4 the header total is
                    // 2000.4, which getGroupView later shows as "2000".
                    total_amount += collectionAmountItem.getAmount();
                }

                // This new object is both the list element and the map key, so getChildrenCount
                // and getChild depend on getting this same instance back from _listDataHeader.
                CollectionAmountItem collectionAmountItem = new CollectionAmountItem(_id, month_name, total_amount);
                this._listDataHeader.add(collectionAmountItem);
                this._listDataChild.put(collectionAmountItem, _collectionAmounts);
                }
        }
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the header at this position, then the size of the inner list mapped to it.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and are not tied to items, which is why hasStableIds returns
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, final View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header view is inflated on every call and convertView is not reused, so nothing
        // from a previously shown group carries over.
        View group_layout = infalInflater.inflate(R.layout.collection_amount_header, null);
        CollectionAmountItem collectionAmountItem = (CollectionAmountItem) getGroup(groupPosition);
        TextView tv_collection_date = (TextView) group_layout.findViewById(R.id.tv_header_collection_date);
        TextView tv_collection_amount = (TextView) group_layout.findViewById(R.id.tv_header_collection_amount);

        tv_collection_date.setText(collectionAmountItem.getDate());
        // %1$.0f prints the amount with no decimal places, rounding half up.
        tv_collection_amount.setText(String.format("%1$.0f", collectionAmountItem.getAmount()));

        return group_layout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Context context = this._context;
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated fresh like the header, so visibility and listeners never come from a recycled
        // row.
        View child_layout = infalInflater.inflate(R.layout.collection_amount_item, null);
        final CollectionAmountItem childItem = (CollectionAmountItem) getChild(groupPosition, childPosition);
        TextView tv_collection_date = (TextView) child_layout.findViewById(R.id.tv_collection_date);
        TextView tv_collection_amount = (TextView) child_layout.findViewById(R.id.tv_collection_amount);
        ImageView iv_right_arrow = (ImageView) child_layout.findViewById(R.id.iv_right_arrow);

        tv_collection_date.setText(childItem.getDate());
        tv_collection_amount.setText(String.format("%1$.0f", childItem.getAmount()));
        // The arrow is shown only for rejected deposits; the per-date path is still clickable but
        // has no arrow.
        if(is_individual_items_clickable) {
            if (is_rejected_deposits) {
                iv_right_arrow.setVisibility(View.VISIBLE);
                // Clicks are handled by this listener on the whole row layout, since
                // isChildSelectable returns false for every child.
                child_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A service is created on each tap from SyvoVoApi's rest adapter. The
                        // callback below runs only after the request completes.
                        SyvoVoApi.CollectionAmountService collectionAmountService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.CollectionAmountService.class);
                        collectionAmountService.getRejectedDepositData(childItem.getId(),
                                new Callback<RejectedDepositData>() {
                                    @Override
                                    public void success(RejectedDepositData rejectedDepositData, Response response) {
                                        Log.i(TAG, rejectedDepositData.toString());
                                        Intent intent = new Intent(context, RejectedDepositDetailActivity.class);
                                        // NEW_TASK lets startActivity work even when the stored
                                        // context is not an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // These four extras are the only data handed to the detail
                                        // screen.
                                        intent.putExtra("deposit_slip",rejectedDepositData.getDepositSlip());
                                        intent.putExtra("date",rejectedDepositData.getDate());
                                        intent.putExtra("amount",rejectedDepositData.getAmount());
                                        intent.putExtra("rejected_reason",rejectedDepositData.getDeletedReason());

                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // Any request failure shows the same generic dialog, and
                                        // its OK button only closes it.
                                        new AlertDialog.Builder(context)
                                                .setTitle("Error")
                                                .setMessage("Error getting Collection Amounts")
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                });
                    }
                });
            } else {
                iv_right_arrow.setVisibility(View.GONE);
                child_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SyvoVoApi.CollectionAmountService collectionAmountService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.CollectionAmountService.class);
                        // The request key is the child's date string exactly as it is displayed.
                        collectionAmountService.getCollectionAmountsPerDate(childItem.getDate(),
                                new Callback<List<DailyCollectionAmountItem>>() {
                                    @Override
                                    public void success(List<DailyCollectionAmountItem> dailyCollectionAmountItems, Response response) {
                                        Intent intent = new Intent(context, DailyCollectionsAmountsActivity.class);
                                        // The date is passed alongside the fetched list so the
                                        // next screen receives both.
                                        intent.putExtra("date", childItem.getDate());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The cast requires the response list to be an ArrayList
                                        // of Parcelable items; any other list type throws
                                        // ClassCastException here.
                                        intent.putParcelableArrayListExtra("daily_collection_amount_items", (ArrayList<? extends Parcelable>) dailyCollectionAmountItems);

                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Error")
                                                .setMessage("Error getting Collection Amounts")
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                });
                    }
                });
            }
        }
        else{
            // Non-clickable mode hides the arrow and attaches no listener.
            iv_right_arrow.setVisibility(View.GONE);
        }
        return child_layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child reports itself selectable, so taps reach only the row listeners set in
        // getChildView.
        return false;
    }
}
