/*
 * Shows pairs of strings as two-column rows. Position 0 uses a header layout and every other
 * position uses the plain item layout. Both layouts must contain tvLeftItem and tvRightItem, since
 * the same lookups fill either one.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;

import java.util.List;

public class IncentiveItemAdapter extends ArrayAdapter<Pair<String, String>>{
    private List<Pair<String, String>> items;

    public IncentiveItemAdapter(Context context, int textViewResourceId, List<Pair<String, String>> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get data required
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View row;
        // header row required
        if(position == 0){
            row = inflater.inflate(R.layout.incentive_item_header, null);
        } else {
            row = inflater.inflate(R.layout.incentive_item, null);
        }

        Pair<String, String> item = getItem(position);

        TextView leftTV = (TextView) row.findViewById(R.id.tvLeftItem);
        TextView rightTV = (TextView) row.findViewById(R.id.tvRightItem);
        // first fills the left column and second fills the right.
        leftTV.setText(item.first);
        rightTV.setText(item.second);

        return row;
    }
}
