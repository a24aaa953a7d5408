/*
 * Shows each order as a row with the patient's name, the tests joined on one line, and whether
 * fasting is needed. The fasting line gets a highlight colour when fasting is required. A new row
 * is inflated for every position.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Order;

import java.util.List;

/*
** Custom Adapter To Show Order Info ( People, Tests, Fasting )
*/

public class PeopleTestInfoAdapter extends ArrayAdapter<Order> {

    public PeopleTestInfoAdapter(Context context, int textViewResourceId, List<Order> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(R.layout.person_test_info, null);
        Order item = getItem(position);
        if(item != null) {
            TextView patientName = (TextView)row.findViewById(R.id.twPatientName);
            patientName.setText(item.getPatient().getName());

            TextView tests = (TextView)row.findViewById(R.id.twTests);
            // Tests arrive one per line, and each newline becomes a comma, so "CBC\nLipid" shows
            // as "CBC, Lipid".
            tests.setText(item.getTests().replace("\n", ", "));

            TextView needFasting = (TextView)row.findViewById(R.id.twIsRequiredFasting);
            // Only fasting orders get the highlight colour; the others keep the layout's default
            // colour, which works because each row is inflated fresh.
            if (item.getRequiresFasting()) {
                needFasting.setText(R.string.needs_fasting);
                needFasting.setTextColor(getContext().getResources().getColor(R.color.need_fasting_color));
            } else {
                needFasting.setText(R.string.no_fasting);
            }
        }

        return row;
    }
}
