package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Each item is a map read by the keys "answer_type", "number" and "text".
 */
public class QuestionAdapter extends ArrayAdapter<HashMap<String, String>> {

    private List<HashMap<String, String>> questions;
    // Each position keeps its own row, so answers stay in it while it is scrolled out of view.
    private final SparseArray<View> rows = new SparseArray<>();

    public QuestionAdapter(Context context, int resource, List<HashMap<String, String>> questions) {
        super(context, resource, questions);
        this.questions = questions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView questionView;
        HashMap<String, String> questionData = getItem(position);

        // A row is built and labelled only once per position. A view passed in for reuse is
        // ignored, and the position's own row is returned.
        convertView = rows.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Only "Single Choice" gets the boolean layout. Any other or missing type gets the
            // number layout; Objects.equals tolerates a null type.
            if (Objects.equals(questionData.get("answer_type"), "Single Choice")) {
                convertView = inflater.inflate(R.layout.boolean_question, null);
                questionView = convertView.findViewById(R.id.tvBoolQuestion);
            } else {
                convertView = inflater.inflate(R.layout.number_question, null);
                questionView = convertView.findViewById(R.id.tvNumQuestion);
            }

            // For example, number "3" and text "Fasting?" show as "3. Fasting?".
            questionView.setText(questionData.get("number") + ". " + questionData.get("text"));
            rows.put(position, convertView);
        }
        return convertView;
    }
}
