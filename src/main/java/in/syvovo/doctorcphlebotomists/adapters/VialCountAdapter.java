/*
 * Lists vial types with a coloured circle and a number field, and collects the entered counts in
 * vialInfo, keyed by vial id. Each field's watcher drops the vial's entry before an edit and
 * stores the parsed number after it. cleanVialInfo then removes every zero count, so vialInfo
 * holds only vials with a nonzero number. Callers read vialInfo directly.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Vial;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VialCountAdapter extends ArrayAdapter<Vial> {

    Context context;
    List<Vial> vials;

    public HashMap<Integer, Integer> vialInfo = new HashMap<>();

    public VialCountAdapter(Context context, int resource, List<Vial> objects) {
        super(context, resource, objects);
        this.context = context;
        this.vials = objects;
    }

    /**
     * Collects the keys first and removes them through keySet afterwards, because removing entries
     * while iterating entrySet would throw ConcurrentModificationException.
     */
    public void cleanVialInfo() {
        Set<Integer> toRemove = new HashSet<>();
        for (Map.Entry<Integer, Integer> entry: this.vialInfo.entrySet()) {
            if (entry.getValue() == 0) {
                toRemove.add(entry.getKey());
            }
        }
        this.vialInfo.keySet().removeAll(toRemove);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.dropoff_vial_count_item, null);
        Vial vial = getItem(position);
        TextView vialName = convertView.findViewById(R.id.vialName);
        vialName.setText(vial.getName());
        LinearLayout vialColor = convertView.findViewById(R.id.vialColor);

        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.regular_circle);
        // mutate gives this view its own drawable state, so setting the colour does not recolour
        // other views that use the same circle drawable.
        LayerDrawable background = (LayerDrawable) view.getBackground().mutate();
        GradientDrawable shape = (GradientDrawable) background.findDrawableByLayerId(R.id.inner_circle);
        // The vial colour is a hex string without "#"; for example, "FF0000" is parsed as
        // "#FF0000".
        shape.setColor(Color.parseColor("#"+vial.getColor()));

        // Only the exact string "FFFFFF" gets a 1 px outline, giving a white circle a visible
        // edge; lowercase "ffffff" gets none.
        if (vial.getColor().equals("FFFFFF")) {
            shape.setStroke(1, convertView.getResources().getColor(R.color.wallet_holo_blue_light));
        }

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 20 × 2 + 0.5 =
        // 40.5, truncated to 40 px, and the 2.5 dp margin gives 5.5, so 5 px.
        int dpWidthInPx = (int) (20.0f * displayMetrics.density + 0.5f);
        int dpHeightInPx = (int) (20.0f * displayMetrics.density + 0.5f);
        int dpMarginInPx = (int) (2.5f * displayMetrics.density + 0.5f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);

        layoutParams.setMargins(dpMarginInPx, 0, 0, 0);
        view.setLayoutParams(layoutParams);
        // The row is freshly inflated on each call, so exactly one circle is added per row.
        vialColor.addView(view);

        EditText vialCount = convertView.findViewById(R.id.vialCount);
        // A row drawn again shows the count already entered for its vial.
        if (vialInfo.containsKey(vial.getId())) {
            vialCount.setText(String.valueOf(vialInfo.get(vial.getId())));
        }
        // The watcher is attached after the stored count is restored, so restoring it does not
        // trigger the watcher.
        vialCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                vialInfo.remove(Integer.parseInt(String.valueOf(vial.getId())));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    // "12" stores 12; "-3" is stored too, because parseInt accepts a leading
                    // minus. "0" is stored and then removed by cleanVialInfo, and an empty or
                    // non-numeric field leaves no entry.
                    vialInfo.put(Integer.parseInt(String.valueOf(vial.getId())), Integer.parseInt(String.valueOf(editable)));
                } catch (NumberFormatException numberFormatException) {
                    vialInfo.remove(Integer.parseInt(String.valueOf(vial.getId())));
                }

                cleanVialInfo();
            }
        });
        return convertView;
    }
}
