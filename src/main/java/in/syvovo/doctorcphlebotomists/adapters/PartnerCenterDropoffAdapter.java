/*
 * A spinner adapter for partner centres in which position 0 is a placeholder. Both the closed view
 * and the drop-down row replace its text with "Select partner center" in grey, and isEnabled stops
 * it from being chosen. Every other position shows the centre's name in black.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.models.PartnerCenterDropoff;

import java.util.List;

/*
** Custom Adapter for Partner Centers
*/

public class PartnerCenterDropoffAdapter extends ArrayAdapter<PartnerCenterDropoff> {
    Context context;

    public PartnerCenterDropoffAdapter(Context context, int textViewResourceId, List<PartnerCenterDropoff> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        PartnerCenterDropoff item = getItem(position);
        TextView tv = (TextView) rowView.findViewById(android.R.id.text1);
        // The name is set first and then overwritten for position 0, so the first list element
        // only holds the prompt's slot and its own name never appears.
        tv.setText(item.getPartnerCenter());

        if (position == 0) {
            tv.setText("Select partner center");
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass fills the drop-down row with the item's toString text; this method then
        // overrides only position 0's text and each row's colour.
        View v = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) v;

        if (position == 0) {
            tv.setText("Select partner center");
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == 0) {
            return false;
        }
        return true;
    }
}
