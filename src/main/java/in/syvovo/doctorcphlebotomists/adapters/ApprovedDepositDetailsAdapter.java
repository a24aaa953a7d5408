/*
 * Lists approved deposits by inflating a fresh deposit_approved_item row for each position and
 * filling in its date, reason and amount.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;

import java.util.List;

public class ApprovedDepositDetailsAdapter extends ArrayAdapter<CollectionAmountItem> {
    public ApprovedDepositDetailsAdapter(Context context, int resource, List<CollectionAmountItem> items) {
        super(context,resource,items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(R.layout.deposit_approved_item, null);
        // A null item still returns the inflated row, with its text left at the layout's defaults.
        CollectionAmountItem depositItem = getItem(position);


        if (depositItem!= null) {

            TextView appDepositDate = (TextView)row.findViewById(R.id.appDepositDate);
            appDepositDate.setText(depositItem.getDate());

            TextView appDepositReason = (TextView)row.findViewById(R.id.appDepositReason);
            appDepositReason.setText(depositItem.getReason());

            TextView appAmount = (TextView)row.findViewById(R.id.appAmount);
            // The amount is passed through String.valueOf so setText always receives text.
            appAmount.setText(String.valueOf(depositItem.getAmount()));

        }

        return row;
    }
}
