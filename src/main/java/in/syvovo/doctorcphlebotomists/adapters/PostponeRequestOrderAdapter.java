/*
 * Shows orders as checkable rows and records each row's tick in a Boolean array indexed by list
 * position. getView inflates a fresh row on each call, wires its checkbox to write into that
 * array, then restores the stored tick. getCheckedOrders reads the array back into order ids. The
 * array is sized once from the list given to the constructor, so its positions match that list's
 * positions.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Order;

import java.util.ArrayList;
import java.util.List;

public class PostponeRequestOrderAdapter extends ArrayAdapter<Order> {
    private List<Order> orders;
    private Boolean[] order_check_state;

    public PostponeRequestOrderAdapter(Context context, int resource, List<Order> orders) {
        super(context, resource, orders);
        this.orders = orders;
        // Boolean wrappers start as null, so the loop sets every slot to false; unboxing a null in
        // getView or getCheckedOrders would throw.
        this.order_check_state = new Boolean[orders.size()];
        for(int i = 0; i < this.order_check_state.length; i++)
        {
            this.order_check_state[i] = false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView orderId,testName;
        CheckBox checkBox;
        Order order;
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.postpone_request_item,parent,false);
        order = getItem(position);
        if(order!=null)
        {
            checkBox = convertView.findViewById(R.id.orderCheckBox);
            // The listener is attached before setChecked, so restoring the stored tick fires it
            // once and writes the same value back.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    order_check_state[position] = isChecked;
                }
            });
            // A row drawn again, e.g. scrolled back into view, shows its stored tick.
            checkBox.setChecked(order_check_state[position]);
            orderId = convertView.findViewById(R.id.order_id);
            testName = convertView.findViewById(R.id.test_name);
            orderId.setText(order.getPatient().getName() + " (" + order.getOrderId() + ")");
            testName.setText(order.getTests().replace("\n",", "));
        }
        return convertView;
    }

    /**
     * Walks the flags in position order and collects the ids of ticked orders; flags false, true,
     * true give the ids of orders 1 and 2, and no ticks give an empty list.
     */
    public List<String> getCheckedOrders()
    {
        List<String> checkedOrders = new ArrayList<>();
        for(int i = 0; i < order_check_state.length; i++)
        {
            if(order_check_state[i])
            {
                checkedOrders.add(orders.get(i).getOrderId());
            }
        }
        return checkedOrders;
    }

}
