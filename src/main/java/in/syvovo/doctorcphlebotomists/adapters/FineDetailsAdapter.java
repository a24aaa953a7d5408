/*
 * Shows fine entries as rows that hold a date, a description and an amount.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.FineDetailItem;

import java.util.List;

public class FineDetailsAdapter extends ArrayAdapter<FineDetailItem> {

    public FineDetailsAdapter(Context context, int resourceID, List<FineDetailItem> items) {
        super(context, resourceID, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is not reused and no parent is passed, so every call inflates a new row.
        View row = inflater.inflate(R.layout.fine_detail_item, null);
        FineDetailItem item = getItem(position);
        // A null item leaves the row showing the layout's own default text.
        if(item != null) {
            TextView twFineDate = (TextView) row.findViewById(R.id.twFineDate);
            twFineDate.setText(item.getDate());

            TextView twDescription = (TextView)row.findViewById(R.id.twDescription);
            twDescription.setText(item.getDescription());

            TextView twAmount = (TextView)row.findViewById(R.id.twAmount);
            // Converting to a String first keeps setText from taking the value as an int resource
            // id.
            twAmount.setText(String.valueOf(item.getAmount()));
        }
        return row;
    }
}
