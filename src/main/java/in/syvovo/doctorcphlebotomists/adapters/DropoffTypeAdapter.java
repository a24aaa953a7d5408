/*
 * Draws a list of option names, each with a radio button, and tracks a single choice by hand
 * because each button sits in its own row and no group links them. mSelectedPosition holds the
 * chosen index, and mSelectedRB holds the button last shown checked, which is the one a click on
 * another row clears.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;

import java.util.List;

/*
** Custom Adapter For Dropoff Types Radio Buttons
*/

public class DropoffTypeAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * -1 means nothing has been chosen yet; the field is public so callers can read the choice.
     */
    public int mSelectedPosition = -1;
    private RadioButton mSelectedRB;

    public DropoffTypeAdapter(Context context, int textViewResourceId,List<String> items) {
        super(context, textViewResourceId,items);
        this.context =context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.drop_off_action_radio_buttons, null);
        String item = getItem(position);
        TextView tv = (TextView) rowView.findViewById(R.id.selectActionName);
        tv.setText(item);
        RadioButton rb = (RadioButton) rowView.findViewById(R.id.selectActionRadio);
        // A row drawn again shows the picked position, and its button becomes the one to clear.
        if (position == mSelectedPosition) {
            rb.setChecked(true);
            mSelectedRB = rb;
        }
        rb.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                // Clicking the row already chosen leaves its button checked; clicking another row
                // first unchecks the previous button, then records the new one.
                if(position != mSelectedPosition && mSelectedRB != null){
                    mSelectedRB.setChecked(false);
                }
                mSelectedPosition = position;
                mSelectedRB = (RadioButton)v;
            }
        });
        return rowView;
    }
}
