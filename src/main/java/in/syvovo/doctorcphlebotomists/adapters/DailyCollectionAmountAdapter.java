/*
 * Shows each daily collection entry as a row of slot time, person name and amount, and keeps the
 * list it was built with so callers can read it back.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.DailyCollectionAmountItem;

import java.util.List;

public class DailyCollectionAmountAdapter extends ArrayAdapter<DailyCollectionAmountItem> {

    /**
     * Holds the list reference passed to the constructor, the same list ArrayAdapter reads its
     * items from.
     */
    private List<DailyCollectionAmountItem> dailyCollectionAmountItems;

    public DailyCollectionAmountAdapter(Context context, int resource, List<DailyCollectionAmountItem> objects) {
        super(context, resource, objects);
        this.dailyCollectionAmountItems = objects;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call with no parent attached, so convertView is never
        // reused.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_collection_amount_item, null);
        TextView tv_daily_collection_slot_time = (TextView) convertView.findViewById(R.id.tv_daily_collection_slot_time);
        TextView tv_daily_collection_patient_name = (TextView) convertView.findViewById(R.id.tv_daily_collection_patient_name);
        TextView tv_daily_collection_amount = (TextView) convertView.findViewById(R.id.tv_daily_collection_amount);
        DailyCollectionAmountItem dailyCollectionAmountItem = getItem(position);
        tv_daily_collection_slot_time.setText(dailyCollectionAmountItem.getSlotTime());
        tv_daily_collection_patient_name.setText(dailyCollectionAmountItem.getPersonName());
        // The amount goes through %s after a currency symbol, so it prints in whatever string form
        // getAmount's value has.
        tv_daily_collection_amount.setText(String.format("\u20B9 %s", dailyCollectionAmountItem.getAmount()));

        return convertView;
    }

    public List<DailyCollectionAmountItem> getDailyCollectionAmountItems() {
        // Returns the constructor's list reference itself, not a copy made here.
        return this.dailyCollectionAmountItems;
    }
}
