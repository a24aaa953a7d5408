/*
 * Lists dropoffs and transfers, each with a button that opens the image re-upload screen for that
 * entry. The click starts that screen for a result, and the hosting Activity receives it under the
 * request code from ResultCodes.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.DropoffImageReuploadActivity;
import in.syvovo.doctorcphlebotomists.models.Dropoff;
import in.syvovo.doctorcphlebotomists.operations.ResultCodes;

import java.util.List;

public class ReuploadDropoffImagesListAdapter extends ArrayAdapter<Dropoff> {

    Context context;

    public ReuploadDropoffImagesListAdapter(Context context, int resource, List<Dropoff> objects) {
        super(context, resource, objects);
        // Used for inflating rows and cast to Activity in the click handler, so it must be an
        // Activity or a click throws ClassCastException.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.reupload_dropoff_image_list_item, null);
        Dropoff dropoff = getItem(position);
        // Type "Dropoff" shows the partner centre and time; any other type is shown as a transfer
        // with the transfer phlebotomist and time, joined with " - ".
        String text = dropoff.getType().equals("Dropoff")?"Dropoff: "+dropoff.getPartnerCenter()+" - "+ dropoff.getDropoffTime():"Transfer: "+dropoff.getTransferPhlebotomist()+" - "+ dropoff.getDropoffTime();
        TextView info = convertView.findViewById(R.id.reuploadDropoffListInfo);
        info.setText(text);
        Button reuploadButton = convertView.findViewById(R.id.reuploadDropoggImageButton);
        reuploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) context;
                Intent dropOffImageReuploadActivityIntent = new Intent(context,  DropoffImageReuploadActivity.class);
                // The whole Dropoff object is passed as an extra, which putExtra accepts as a
                // Serializable or Parcelable.
                dropOffImageReuploadActivityIntent.putExtra("dropoff", dropoff);
                // The result returns to the hosting activity's onActivityResult.
                activity.startActivityForResult(dropOffImageReuploadActivityIntent,ResultCodes.DROPOFF_IMAGE_REUPLOAD_ACTIVITY_REQUEST_CODE);
            }
        });
        return convertView;
    }
}
