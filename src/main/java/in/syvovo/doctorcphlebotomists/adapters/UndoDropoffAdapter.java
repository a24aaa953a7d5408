/*
 * Lists dropoffs and transfers with one radio button each and keeps at most one selected.
 * mSelectedPosition is readable by callers and holds the selected position, or -1 for none.
 * mSelectedRB holds the button last clicked, so the previous choice can be unchecked.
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
import in.syvovo.doctorcphlebotomists.models.Dropoff;

import java.util.List;

public class UndoDropoffAdapter extends ArrayAdapter<Dropoff> {

    Context context;

    private RadioButton mSelectedRB;
    public int mSelectedPosition = -1;

    public UndoDropoffAdapter(Context context, int resource, List<Dropoff> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.undo_dropoff_item, null);
        Dropoff dropoff = getItem(position);
        // Uses the same label rule as the re-upload list: partner centre for type "Dropoff",
        // transfer phlebotomist otherwise, joined with " at ".
        String dropoffInfoText = dropoff.getType().equals("Dropoff")?"Dropoff: "+dropoff.getPartnerCenter()+" at "+ dropoff.getDropoffTime():"Transfer: "+dropoff.getTransferPhlebotomist()+" at "+ dropoff.getDropoffTime();
        TextView dropoffInfo = convertView.findViewById(R.id.dropoffCenterName);
        dropoffInfo.setText(dropoffInfoText);
        RadioButton radioButton = convertView.findViewById(R.id.undoSelectRadio);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a different row unchecks the previously clicked button before the new
                // one is remembered; clicking the same row leaves it checked.
                if(position !=mSelectedPosition && mSelectedRB != null){
                    mSelectedRB.setChecked(false);
                }

                //remember the newly selected item
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) view;

            }
        });

        //if item is at selected position, set checked.
        if(mSelectedPosition != position ){
            radioButton.setChecked(false);
        }else{
            radioButton.setChecked(true);
            // After a redraw the selected row has a new button, so the stored reference moves to
            // it when a reference was already held; a later click then unchecks the visible
            // button.
            if(mSelectedRB !=null && radioButton != mSelectedRB){
                mSelectedRB = radioButton;
            }
        }
        return convertView;
    }
}
