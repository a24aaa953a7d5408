/*
 * Lists patients with name, age and a gender icon, reusing recycled rows. The gender icon and its
 * content description depend on whether the patient's gender equals the male string resource.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Patient;

import java.util.List;

public class PersonAdapter extends ArrayAdapter<Patient> {
    private final String TAG = PersonAdapter.class.getName();
    private List<Patient> items;
    private Context CONTEXT;

    public PersonAdapter(Context context, int textViewResourceId, List<Patient> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.CONTEXT = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content, so every field, including the icon, is set again
        // on each bind and no value carries over.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.personitem_item, null);
        }

        Patient item = getItem(position);

        TextView patientName = (TextView) convertView.findViewById(R.id.personitem_name);
        TextView patientAge = (TextView) convertView.findViewById(R.id.personitem_age);
        ImageView patientGender = (ImageView) convertView.findViewById(R.id.personitem_gender);

        patientName.setText(item.getName());
        patientAge.setText(item.getAge());

        // The comparison is exact and case-sensitive. Any gender that is not the male string,
        // including other values, gets the female icon and description.
        if (item.getGender().equals(CONTEXT.getString(R.string.gender_male))) {
            patientGender.setImageResource(R.mipmap.ic_mooch);
            patientGender.setContentDescription("Male");
        } else {
            patientGender.setImageResource(R.mipmap.ic_lips);
            patientGender.setContentDescription("Female");
        }

        return convertView;
    }
}
