/*
 * Lists time slots and shows a check mark on the selected ones. The adapter and its base class
 * share one slot list, so addSlots and selectSlot change what is displayed. selectSlot redraws the
 * list, while addSlots does not call notifyDataSetChanged itself.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Slot;

import java.util.ArrayList;
import java.util.List;

public class PpbsSlotAdapter extends ArrayAdapter<Slot> {

    private List<Slot> slots;

    public PpbsSlotAdapter(Context context, int resource, List<Slot> slots) {
        super(context, resource, slots);
        this.slots = slots;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public void addSlots(List<Slot> slots) {
        this.slots.addAll(slots);
    }

    /**
     * Rebuilds the list with the same objects in the same order. Every slot whose id equals the
     * given slot's id is marked selected, the flag is cleared on all others, and the list is
     * redrawn.
     */
    public void selectSlot(Slot slot) {
        List<Slot> tempSlots = new ArrayList<>(this.slots);
        this.slots.clear();
        for (Slot s : tempSlots) {
            if (s.getSlotId().equals(slot.getSlotId()))
                s.setSlotSelected(true);
            else
                s.setSlotSelected(false);
            this.slots.add(s);
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(getContext()).inflate(R.layout.slot_item, null);
        TextView slotText = convertView.findViewById(R.id.tvSlotText);
        ImageView checkMark = convertView.findViewById(R.id.imageCheckMark);
        Slot slot = getItem(position);
        slotText.setText(slot.getSlotText());

        // A null selection flag counts as unselected; INVISIBLE keeps the mark's space, so checked
        // and unchecked rows have the same layout.
        if (slot.getSlotSelected() != null && slot.getSlotSelected()) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
