/*
 * Renders reporting-time rows and caches each row's TextViews in a ViewHolder stored in the row's
 * tag, so recycled rows skip inflation. A ReportingTime without an order item is drawn as a
 * patient heading row: bold, larger text and no time. One with an order item is drawn as a test
 * row showing the product name, with its reporting time in italics. Each row animates in from the
 * direction the list is moving.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.ReportingTime;

import java.util.ArrayList;

public class AddReportTimeListIitemAdapter extends ArrayAdapter<ReportingTime> implements View.OnClickListener {

    Context mContext;
    private ArrayList<ReportingTime> dataSet;
    /**
     * Position of the last row rendered. It starts at -1, so the very first row counts as moving
     * downward.
     */
    private int lastPosition = -1;

    public AddReportTimeListIitemAdapter(ArrayList<ReportingTime> data,String appointmentDatetime, Context context) {
        super(context, R.layout.reporting_time_row_item, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
        // Reads the clicked position from the view's tag, so the view must have been tagged with
        // an Integer.
        int position=(Integer) v.getTag();
        ReportingTime reportingTime = getItem(position);
    }

    private static class ViewHolder {
        TextView testName;
        TextView testTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ReportingTime reportingTime = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Inflation and findViewById happen only for new rows. Recycled rows get their TextViews
        // back from the tagged ViewHolder.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.reporting_time_row_item, parent, false);
            viewHolder.testName = (TextView) convertView.findViewById(R.id.test_name);
            viewHolder.testTime = (TextView) convertView.findViewById(R.id.test_time);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // A position above the last rendered one, as when scrolling down, slides up from the
        // bottom, and any other position slides down from the top. For example, rendering row 5
        // and then row 4 picks up_from_bottom and then down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        // Both branches set colours, sizes and typefaces explicitly, because a recycled view keeps
        // whatever styling its previous row gave it.
        if(reportingTime.getOrderItem() == null){
            // Heading rows need a non-null patient, since its name is read directly.
            viewHolder.testName.setText(reportingTime.getPatient().getName());
            viewHolder.testName.setBackgroundColor(Color.parseColor("#F9F9F9"));
            viewHolder.testTime.setBackgroundColor(Color.parseColor("#F9F9F9"));
            viewHolder.testName.setTextColor(Color.parseColor("#343F4B"));
            viewHolder.testTime.setText("");
            viewHolder.testName.setTextSize(18);
            viewHolder.testTime.setTextSize(18);
            viewHolder.testName.setTypeface(null,Typeface.BOLD);
        }else {
            viewHolder.testName.setText(reportingTime.getOrderItem().getOrderItemProductName());
            viewHolder.testName.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.testTime.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.testTime.setTextColor(Color.parseColor("#343F4B"));
            viewHolder.testName.setTextColor(Color.parseColor("#343F4B"));
            viewHolder.testName.setTypeface(null,Typeface.NORMAL);
            viewHolder.testName.setTextSize(12);
            viewHolder.testTime.setTextSize(12);
            viewHolder.testTime.setTypeface(null,Typeface.ITALIC);
            viewHolder.testTime.setText(reportingTime.getOrderItem().getReportingTime());
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
