/*
 * Lists orders, each with a checkbox and a row of coloured circles for the distinct tube colours
 * found in the order's items. Check state lives in a Boolean array that runs parallel to the order
 * list and is indexed by position. Checkbox listeners write into it, getCheckedOrderIds reads it,
 * and selectAllOrderIds replaces it. Each change reports the new checked count to
 * DropoffPickCenterActivity through a static method. The array is sized once from the list, so it
 * stays aligned only while the list keeps that size.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.DropoffPickCenterActivity;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.OrderItem;
import in.syvovo.doctorcphlebotomists.models.Patient;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/*
** Custom Adapter fo Dropoff Orders
*/

public class DropoffOrderAdapter extends ArrayAdapter<Order> {
    private List<Order> orders;
    /**
     * Holds one entry per order position, all false at construction; entry i belongs to
     * orders.get(i).
     */
    private Boolean[] orderCheckState;

    public DropoffOrderAdapter(Context context, int textViewResourceId, List<Order> orders) {
        super(context, textViewResourceId,orders);
        this.orders = orders;
        orderCheckState = new Boolean[orders.size()];
        Arrays.fill(orderCheckState, false);
    }

    /**
     * Walks the check array and collects order ids in list order; for example, states [true,
     * false, true] give the ids of orders 0 and 2.
     */
    public ArrayList<String> getCheckedOrderIds() {
        ArrayList<String> checkedOrderIds = new ArrayList<>();
        for (int i=0; i<orderCheckState.length; i++) {
            if (orderCheckState[i]) {
                checkedOrderIds.add(orders.get(i).getOrderId());
            }
        }
        return checkedOrderIds;
    }

    public void selectAllOrderIds() {
        // The new all-true array is sized from the current list, and notifyDataSetChanged redraws
        // the rows so each checkbox takes up the new state.
        Boolean[] newCheckState = new Boolean[orders.size()];
        Arrays.fill(newCheckState, true);
        orderCheckState = newCheckState;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get data required
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.dropoff_order_item, parent, false);
        Order order = getItem(position);

        // Initialise row elements
        CheckBox orderCheckBox = (CheckBox) row.findViewById(R.id.dropoffOrderCheckBox);
        // The listener is attached before setChecked below. On a newly inflated row, restoring a
        // true state therefore fires it too, which rewrites the same value and refreshes the
        // activity's count.
        orderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                orderCheckState[position] = isChecked;
                int checkedNumber = getCheckedOrderIds().size();
                DropoffPickCenterActivity.setSelectedText(checkedNumber);
            }
        });
        orderCheckBox.setChecked(orderCheckState[position]);

        Patient person = order.getPatient();
        // Builds text such as "Name (34/M), " from the first character of the gender; substring
        // needs the gender to have at least one character.
        String name = person.getName() + " (" + person.getAge() + "/" + person.getGender().substring(0, 1) + "), ";
        TextView personName = row.findViewById(R.id.dropoffPersonName);
        personName.setText(name);

        String orderId = order.getOrderId();
        TextView dropoffId = row.findViewById(R.id.dropoffOrderId);
        dropoffId.setText(orderId);

        LinearLayout vacutainerLayout = row.findViewById(R.id.dropoffVacutainerLayout);
        // The LinkedHashSet drops tubes that repeat across items, judged by Vacutainer equality,
        // and keeps first-seen order so the circles follow item order. Items whose tube list is
        // null are skipped.
        LinkedHashSet<Vacutainer> vacutainerSet = new LinkedHashSet<>();
        for (OrderItem item : order.getOrderItems()) {
            if (item.getVacutainers() != null) {
                vacutainerSet.addAll(item.getVacutainers());
            }
        }

        vacutainerLayout.setVisibility(View.VISIBLE);
        for(Vacutainer vacutainer : vacutainerSet) {
            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.regular_circle);

            // mutate() gives this view its own drawable state, so recolouring one circle leaves
            // the others built from the same resource unchanged.
            LayerDrawable background = (LayerDrawable)view.getBackground().mutate();
            GradientDrawable innerCircle = (GradientDrawable)background.findDrawableByLayerId(R.id.inner_circle);
            // The stored colour is a hex string without the hash, so "FF0000" becomes "#FF0000"
            // for parseColor.
            innerCircle.setColor(Color.parseColor("#"+vacutainer.getColor()));

            // A white fill gets a 1-pixel black stroke so the circle still has a visible outline.
            if(vacutainer.getColor().equals("FFFFFF")) {
                innerCircle.setStroke(1,row.getResources().getColor(R.color.black));
            }

            int sizeInDp = 20;
            float marginInDp = 2.5f;
            // Get the screen's density scale
            final float scale = getContext().getResources().getDisplayMetrics().density;
            // Convert the dps to pixels, based on density scale
            int sizeInPixel = (int) (sizeInDp * scale + 0.5f);
            int marginInPixel = (int) (marginInDp * scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPixel, sizeInPixel);
            // A left margin alone spaces the circles apart horizontally.
            params.setMargins(marginInPixel,0,0,0);
            view.setLayoutParams(params);

            vacutainerLayout.addView(view);

        }
        return row;
    }
}
