/*
 * Renders one receipt per row: product lines, a footer, optional add-on lines, and summary rows
 * for coupon, online payment, courier cost, order ids, partner centre, person and totals. A
 * recycled row view is reused, so each dynamic section is cleared before it is filled. Each
 * optional row has its visibility set on both branches. Amounts are shown with the rupee sign in
 * front.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.AddOnItem;
import in.syvovo.doctorcphlebotomists.models.Receipt;
import in.syvovo.doctorcphlebotomists.models.ReceiptItem;

import java.util.List;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {

    private final String TAG = ReceiptAdapter.class.getName();

    public ReceiptAdapter(Context context, int resource, List<Receipt> items) {
        super(context, resource, items);
        this.items = items;
        CONTEXT = context;
    }

    private Context CONTEXT;
    private List<Receipt>items;
    @Override public View getView(int position, View settlementView, ViewGroup parent) {
        LayoutInflater vi = LayoutInflater.from(getContext());
        // Inflates the receipt layout only when no recycled view is passed; otherwise the previous
        // receipt's views are overwritten below.
        if (settlementView == null) {settlementView = vi.inflate (R.layout.person_partner_center_receipt, null);}
        Receipt receipt = getItem(position);
        LinearLayout linearLayout = settlementView.findViewById(R.id.receipt_item_list);
        // Clears the item rows and footer left from the receipt this view showed before; without
        // this, lines would pile up each time the view is reused.
        linearLayout.removeAllViews();
        for(ReceiptItem item :receipt.getReceiptItem())
        {
            View inflatedLayout = vi.inflate(R.layout.receipt_item, null);
            TextView name = inflatedLayout.findViewById(R.id.product_name);
            TextView price = inflatedLayout.findViewById(R.id.price);
            TextView units = inflatedLayout.findViewById(R.id.unit);
            TextView amount = inflatedLayout.findViewById(R.id.amount);
            name.setText(item.getProductName());
            units.setText(String.valueOf(item.getUnit()));
            price.setText(String.valueOf(item.getPrice()));
            amount.setText(String.valueOf("₹ "+item.getAmount()));
            linearLayout.addView(inflatedLayout);
        }
        // The footer is appended after the item rows on each call, so it always ends the item
        // list.
        View inflatedLayout = vi.inflate(R.layout.payment_receipt_footer, null);
        linearLayout.addView(inflatedLayout);

        LinearLayout totalCouponAmountLayout =settlementView.findViewById(R.id.ll_total_coupon_amount);
        LinearLayout totalOnlineAmountLayout =settlementView.findViewById(R.id.ll_total_online_amount);

        LinearLayout addOnLayout = settlementView.findViewById(R.id.ll_add_ons);
        // Clears add-on lines left from a previous receipt; the section is hidden below when this
        // receipt has no add-ons.
        addOnLayout.removeAllViewsInLayout();

//        Add Ons

        if(receipt.getAddOns().size()>0){
            addOnLayout.setVisibility(View.VISIBLE);

            // Each add-on gets its own row with name, units, price and amount; an amount of 120
            // shows as "₹ 120".
            for(int index = 0; index < receipt.getAddOns().size();index++){
                AddOnItem addOnItem = receipt.getAddOns().get(index);
                View addOnView = vi.inflate(R.layout.add_on_item,null);
                TextView addOnTitle = addOnView.findViewById(R.id.add_on_name);
                TextView addOnPrice = addOnView.findViewById(R.id.add_on_price);
                TextView addOnUnits = addOnView.findViewById(R.id.add_on_units);
                TextView addOnAmount = addOnView.findViewById(R.id.add_on_amount);

                addOnTitle.setText(addOnItem.getAddOnName());
                addOnUnits.setText(String.valueOf(addOnItem.getAddOnUnits()));
                addOnPrice.setText(String.valueOf(addOnItem.getAddOnPrice()));
                addOnAmount.setText(String.valueOf("₹ "+addOnItem.getAddOnAmount()));

                addOnLayout.addView(addOnView);

            }
        }else {
            addOnLayout.setVisibility(View.GONE);
        }


        // The coupon row appears only for a positive total; a total of 50 shows as "₹ - 50", and
        // zero or a negative total hides the row.
        if(receipt.getTotalCouponAmount()>0){
            totalCouponAmountLayout.setVisibility(View.VISIBLE);
            TextView couponvalue =settlementView.findViewById(R.id.coupon_amount);
            couponvalue.setText(String.valueOf("₹ - "+receipt.getTotalCouponAmount()));
        }else {
            totalCouponAmountLayout.setVisibility(View.GONE);
        }

        // The online amount row is likewise shown only for a positive total and hidden otherwise.
        if(receipt.getTotalOnlineAmount()>0){
            totalOnlineAmountLayout.setVisibility(View.VISIBLE);
            TextView onlineAmount =settlementView.findViewById(R.id.online_amount);
            onlineAmount.setText(String.valueOf("₹ "+receipt.getTotalOnlineAmount()));
        }else {
            totalOnlineAmountLayout.setVisibility(LinearLayout.GONE);
        }

        LinearLayout courierLayout = settlementView.findViewById(R.id.ll_courier_cost);
        TextView courierCost = settlementView.findViewById(R.id.courier_cost);

        // When no courier is required, the row is hidden and its text is reset to "₹ 0", so a
        // reused view does not keep the previous receipt's courier cost.
        if(receipt.getCourierRequired()) {
            courierLayout.setVisibility(LinearLayout.VISIBLE);
            courierCost.setText(String.valueOf("₹ "+receipt.getCourierAmount()));
        }else {
            courierLayout.setVisibility(LinearLayout.GONE);
            courierCost.setText("₹ "+0);
        }

        TextView orderIds = settlementView.findViewById(R.id.order_ids);
        TextView partnerCenter=settlementView.findViewById(R.id.receipt_partner_center);
        TextView person=settlementView.findViewById(R.id.receipt_person);
        TextView totalpayment=settlementView.findViewById(R.id.total_payment);
        TextView cashpayment=settlementView.findViewById(R.id.cash_payment);

        orderIds.setText(receipt.getOrderIds());
        partnerCenter.setText(receipt.getPartnerCenterName());
        person.setText(receipt.getPersonName());
        // The total amount and the cash amount to collect are always shown, whatever the optional
        // rows above display.
        totalpayment.setText(String.valueOf("₹ "+receipt.getTotalAmount()));
        cashpayment.setText(String.valueOf("₹ "+receipt.getTotalAmountToCollect()));
        return settlementView;
    }
}
