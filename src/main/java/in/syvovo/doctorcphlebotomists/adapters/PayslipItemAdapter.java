/*
 * Lists payslips by name, inflating a new row for each position. It keeps the list it was built
 * with so that callers can read it or append to it.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.PayslipData;

import java.util.List;

/*
** Custom Adapter For Payslips
*/

public class PayslipItemAdapter extends ArrayAdapter<PayslipData> {
    private List<PayslipData> payslips;
    LayoutInflater inflater;

    public PayslipItemAdapter(Context context, int textViewResourceId, List<PayslipData> payslips) {
        super(context, textViewResourceId, payslips);
        this.payslips = payslips;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the list object that was passed to the constructor, not a copy.
     */
    public List<PayslipData> getPayslips() {
        return payslips;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(R.layout.payslip_item, null);
        PayslipData item = getItem(position);
        TextView payslipName = (TextView)row.findViewById(R.id.tvPayslipName);
        payslipName.setText(item.getPayslipName());

        return row;
    }

    public void selectPayslip(PayslipData payslip) {

    }

    public void addPayslips(List<PayslipData> additionalPayslipData) {
        // The new entries go into the list the adapter draws from, but no redraw is requested
        // here; the caller triggers one with notifyDataSetChanged.
        this.payslips.addAll(additionalPayslipData);
    }

}
