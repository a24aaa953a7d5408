/*
 * Shows a list of strings, as in a spinner, where the first entry is a grey prompt that cannot be
 * picked and every later entry is drawn in black. getView builds the closed view, getDropDownView
 * recolours the framework's own drop-down row, and isEnabled blocks position 0, so all three
 * methods must agree that index 0 is the prompt.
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
** Custom Adapter for Dropoff Partner Centers
*/

public class DropoffCenterAdapter extends ArrayAdapter<String> {
    Context context;
    private PartnerCenterDropoff selectedPartnerCenterDropoff;
    private String dropoffType;

    public DropoffCenterAdapter(Context context, int textViewResourceId, List<String> items, PartnerCenterDropoff selectedPartnerCenterDropoff, String dropoffType) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.selectedPartnerCenterDropoff = selectedPartnerCenterDropoff;
        this.dropoffType = dropoffType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new platform single-line row is inflated on every call, with no parent and convertView
        // ignored, so no row is reused between positions.
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        String item = getItem(position);
        TextView tv = (TextView) rowView.findViewById(android.R.id.text1);

        if (position == 0) {
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }

        tv.setText(item);
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass builds the drop-down row and sets its text; only the colour is chosen
        // here, matching getView.
        View v = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) v;

        if (position == 0) {
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Reporting position 0 as disabled stops the user from choosing the prompt from the list.
        if (position == 0)
        {
            return false;
        }
        return true;
    }
}
