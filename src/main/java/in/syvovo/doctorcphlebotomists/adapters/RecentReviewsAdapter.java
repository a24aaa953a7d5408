/*
 * Lists question texts, numbered from 1, with the percentage of yes answers for each. The
 * constructor copies the map's entries once, in the map's iteration order, so row order depends on
 * which Map implementation is passed.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;

import java.util.ArrayList;
import java.util.Map;

public class RecentReviewsAdapter extends BaseAdapter {
    private final String TAG = RecentReviewsAdapter.class.getName();

    public RecentReviewsAdapter(Map<String,String> reviews) {
        mData.addAll(reviews.entrySet());
    }

    private final ArrayList mData = new ArrayList();

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<String,String> getItem(int position) {
        return (Map.Entry) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view==null)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_review_item,parent,false);

        Map.Entry<String,String> item = getItem(position);
        String question = item.getKey(), yesPercent = item.getValue();

        // Logs the question, percentage and position at info level on every draw.
        Log.i(TAG, item.getKey());
        Log.i(TAG, item.getValue());
        Log.i(TAG, String.valueOf(position));

        TextView questionNumber = view.findViewById(R.id.tvQuestionNo);
        TextView questionView = view.findViewById(R.id.tvQuestion);
        TextView yesPercentView = view.findViewById(R.id.tvYesPercent);

        // Position 0 shows as "1)"; a value of "75" shows as "75 % said yes".
        questionNumber.setText(String.valueOf(position + 1) + ")");
        questionView.setText(question);
        yesPercentView.setText(yesPercent + " % said yes");

        return view;
    }

}
