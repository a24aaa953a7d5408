/*
 * Lists rejected deposits with date, reason and amount. Each row has a Reupload button that opens
 * the collection deposit screen.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CollectionDepositActivity;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;

import java.util.List;

public class RejectedDepositDetailsAdapter extends ArrayAdapter<CollectionAmountItem> {

    public RejectedDepositDetailsAdapter(Context context, int resource, List<CollectionAmountItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView date,reason,amount,reupload;
        CollectionAmountItem item;
        // A new row is inflated on each call and the recycled view is ignored, so no listener or
        // text carries over between rows.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.deposit_rejected_item, null);
        item = getItem(position);
        if (item != null) {
            date = convertView.findViewById(R.id.rejectedDepositDate);
            reason= convertView.findViewById(R.id.rejectedDepositReason);
            amount= convertView.findViewById(R.id.rejectedAmount);
            date.setText(item.getDate());
            reason.setText(item.getReason());
            amount.setText(String.valueOf(item.getAmount()));
            reupload = convertView.findViewById(R.id.reuploadDeposit);
            reupload.setText("Reupload");

            // The intent carries no data from the item, so every row's button opens the same
            // screen. FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is
            // not an Activity.
            reupload.setOnClickListener(v -> {
                Intent intent=new Intent(getContext(), CollectionDepositActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            });
        }
        return convertView;
    }

}
