/*
 * Lists the tests of one order with a name, a whole-number price and a remove button, and deletes
 * a test once the user confirms in a dialog. The adapter keeps its own copy of the items in
 * orderItemList and overrides getCount and getItem to read from it, so removals change only this
 * copy. The hosting context must implement OnListChangeListener, which is told after each removal.
 * validateData and canApplyBookingFee both examine the current copy.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.OrderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderItemsAdapter extends ArrayAdapter<OrderItem> {
    private final String TAG = OrderItemsAdapter.class.getName();
    public String order_id = new String();
    public ArrayList<OrderItem> orderItemList;
    private Context CONTEXT;
    OnListChangeListener listChangeListener;

    /**
     * The host context implements this to learn that a test was removed.
     */
    public interface OnListChangeListener {
        public void listChanged();
    }

    public OrderItemsAdapter(Context context, int textViewResourceId, List<OrderItem> items, String order_id) {
        super(context, textViewResourceId, items);
        this.CONTEXT = context;
        this.order_id = order_id;
        // Copies the items so that removals act on this list, while the superclass keeps the list
        // that was passed in.
        this.orderItemList = new ArrayList<OrderItem>(items);

        try {
            // The context must implement the listener; a failed cast is rethrown with the
            // context's description in the message.
            listChangeListener = (OnListChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnTestsAddedListener");
        }
    }

    @Override
    public int getCount(){
        return orderItemList.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return orderItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused when one is given, so each binding resets the tag and the click
        // listener for the current position.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.orderitem_item, null);
            Log.d("this is the view", String.valueOf(row));
        }

        OrderItem item = getItem(position);
        TextView orderItemName = (TextView) row.findViewById(R.id.twTestName);
        TextView orderItemPrice = (TextView) row.findViewById(R.id.twTestPrice);

        ImageView btnRemoveItem = (ImageView) row.findViewById(R.id.btnRemoveItem);

        if (item != null) {
            Log.d(TAG, item.getOrderItemProductName() + "-" + item.getOrderItemPrice());
            orderItemName.setText(item.getOrderItemProductName());
            // intValue drops any fraction, so a price of 499.99 shows as 499.
            orderItemPrice.setText(String.valueOf(item.getOrderItemPrice().intValue()));
            // Storing the position on the button lets the confirm handler find the entry to
            // remove.
            btnRemoveItem.setTag(position);

            final Context context = getContext();
            // The context must be an Activity, because it is cast here to look up the booking-fee
            // row.
            Activity activity = ((Activity)context);
            final LinearLayout finalLlBookingFee = activity != null ? (LinearLayout)activity.findViewById(R.id.llBookingFee) : null;
            btnRemoveItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new android.app.AlertDialog.Builder(context)
                            .setTitle("Confirm Delete")
                            .setMessage("Are you sure you want to delete this test?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Integer _pos = (Integer) v.getTag();
                                    // Unboxing with intValue selects remove(int index); passing
                                    // the Integer itself would call remove(Object) and search for
                                    // an equal element instead.
                                    orderItemList.remove(_pos.intValue());
                                    // Once no remaining test asks for a booking fee, the
                                    // booking-fee row is hidden; this adapter never makes it
                                    // visible again.
                                    if (!canApplyBookingFee() && finalLlBookingFee != null) {
                                        finalLlBookingFee.setVisibility(View.GONE);
                                    }
                                    // The list is redrawn before the host is told, so the button
                                    // tags already match the new positions.
                                    notifyDataSetChanged();
                                    listChangeListener.listChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        } else {
            // A null entry keeps its slot in the list, but its row is hidden.
            row.setVisibility(View.GONE);
        }

        return row;
    }

    public boolean validateData() {
        // Returns false as soon as any item occurs more than once by equals; for example, [A, B,
        // A] fails on the first A. Each check scans the whole list, so the cost grows with the
        // square of the size.
        for(OrderItem orderItem: orderItemList) {
            if(Collections.frequency(orderItemList, orderItem) > 1) {
              return false;
            }
        }

        return true;
    }

    public boolean canApplyBookingFee() {
        for (OrderItem item: orderItemList) {
            // A null flag counts as false, and a single item flagged true is enough to return
            // true.
            if (item.getApplyBookingFee() != null && item.getApplyBookingFee()) {
                return true;
            }
        }
        return false;
    }
}
