/*
 * Builds the item list of one patient's order: it shows the patient's name, age and gender
 * initial, lists the items through OrderItemsAdapter and keeps a total. The host activity must
 * implement OnOrderItemConfirmListener, which onAttach enforces. setOrder should be called before
 * onStart, or an empty Order is used. addOrderitem and addDealitem append items and may switch on
 * a kit fee stored in bookingFee, which updateTotalAmount adds once. The confirm button passes the
 * adapter's list to the host only after the adapter's check passes. All views are found through
 * the activity, so the fragment's layout must already be in its hierarchy.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.OrderItemsAdapter;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.OrderItem;
import in.syvovo.doctorcphlebotomists.models.Patient;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.List;
import java.util.Objects;

public class OrderItemFragment extends Fragment {

    private final String TAG = OrderItemFragment.class.getName();
    /**
     * Set in onAttach from the host activity; the confirm button sends the chosen items here.
     */
    OnOrderItemConfirmListener orderItemConfirmListener;
    private OrderItemsAdapter orderItemsAdapter;
    /**
     * The last kit fee set by an add method. It is overwritten rather than summed when several
     * items qualify, and it stays 0.0 until one does.
     */
    private Double bookingFee = 0.0;
    /**
     * Given by setOrder; onStart makes an empty Order if none was given.
     */
    private Order order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_item, container, false);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            orderItemConfirmListener = (OnOrderItemConfirmListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTestsAddedListener");
        }
    }

    @Override public void onStart() {
        super.onStart();

        if(order == null)
            order = new Order();

        // A new adapter on every onStart; the add methods and updateTotalAmount use orderItemList
        // from whichever adapter is current.
        orderItemsAdapter = new OrderItemsAdapter(getActivity(), android.R.layout.simple_list_item_1, order.getOrderItems(), order.getOrderId());
        ListView patientsOrderItemsListView = getActivity().findViewById(R.id.patients_order_items);
        TextView twName = getActivity().findViewById(R.id.twName);
        TextView twAge = getActivity().findViewById(R.id.twAge);
        TextView twGender = getActivity().findViewById(R.id.twGender);

        if(twName != null && order.getPatient() != null)
            twName.setText(order.getPatient().getName());
        if(twAge != null && order.getPatient() != null && order.getPatient().getAge() != null)
            twAge.setText(order.getPatient().getAge());
        // Shows only the first letter of the gender, or "?" when it is null or empty. Each patient
        // field is skipped when there is no patient.
        if(twGender != null && order.getPatient() != null) {
            if (order.getPatient().getGender() != null && !order.getPatient().getGender().isEmpty())
                twGender.setText(order.getPatient().getGender().substring(0, 1));
            else
                twGender.setText("?");
        }

        patientsOrderItemsListView.setAdapter(orderItemsAdapter);

        Button btnOrderItemConfirm = getActivity().findViewById(R.id.btnOrderItemConfirm);
        btnOrderItemConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // The only message shown on failure is about duplicate tests, so this check
                // decides whether the order can be confirmed.
                if(orderItemsAdapter.validateData()) {
                    orderItemConfirmListener.selectedOrderItems(orderItemsAdapter.orderItemList);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Alert")
                            .setMessage("Please remove duplicate tests from list.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        // Runs last so the total is computed from the adapter that was just built.
        updateTotalAmount();
    }

    public interface OnOrderItemConfirmListener {
        void selectedOrderItems(List<OrderItem> orderItemList);
    }

    public void setOrder(Order order) { this.order = order; }
    public void setPatientName(String name) {
        TextView twName = getActivity().findViewById(R.id.twName);
        twName.setText(name);
    }
    public void setPatientAge(String age) {
        TextView twAge = getActivity().findViewById(R.id.twAge);
        twAge.setText(age);
    }
    public void setPatientGender(String gender) {
        TextView twGender = getActivity().findViewById(R.id.twGender);
        // Unlike onStart, no guard: an empty string makes substring throw.
        twGender.setText(gender.substring(0, 1));
    }

    /**
     * Appends a product as a new item with no id, not marked as a deal. The kit fee is switched on
     * only if the visit applies a fee, the fee view exists, the product's fee is above zero, and
     * the chosen person lacks the booking-fee add-on or the VTM kit add-on. If no person matches
     * personId, both add-ons count as missing; if several match, the last one decides.
     */
    public void addOrderitem(AddableProduct product, WorklistItem worklistItem, Integer personId) {
        OrderItem orderItem = new OrderItem();
        orderItem.setOrderItemPrice(product.getPrice());
        orderItem.setOrderItemProductName(product.getName());
        orderItem.setProductRandomId(product.getRandomId().longValue());
        orderItem.setOrderItemId(null);
        orderItem.setIsDeal(false);
        orderItem.setDealUrlSlug(null);
        orderItem.setApplyBookingFee(false);
        orderItem.setPartnerCenterId(product.getPartnerCenterId());

        Log.d(TAG, "ADD PRODUCT FRAGMENT");
        TextView tvBookingFee = getActivity().findViewById(R.id.tvBookingFee);

        Boolean bookingFeeAddonMissing = true;
        Boolean VtmKitFeeAddonMissing = true;
        for (Patient patient : worklistItem.getPeople()) {
            if (patient.getPersonId().equals(personId)) {
                bookingFeeAddonMissing = !patient.getIsBookingFeeAddonExist();
                VtmKitFeeAddonMissing = !patient.getIsVtmKitFeeAddonExist();
            }
        }
        if (worklistItem.getApplyBookingFee() && tvBookingFee != null && product.getBookingFee() > 0 && (bookingFeeAddonMissing || VtmKitFeeAddonMissing)) {
            LinearLayout llBookingFee = getActivity().findViewById(R.id.llBookingFee);
            TextView bookingFeeAddOnName = getActivity().findViewById(R.id.bookingFeeAddOnName);
            llBookingFee.setVisibility(View.VISIBLE);

            if (worklistItem.getIsCovidSlot()) {
                // A Covid slot labels the same fee as a VTM kit fee; other slots call it a
                // diagnostic kit fee.
                bookingFeeAddOnName.setText("VTM Kit Fee");
            } else {
                bookingFeeAddOnName.setText("Diagnostic Kit Fee");
            }

            // Shown as a whole number, so 49.5 is displayed as "49".
            tvBookingFee.setText(String.valueOf(product.getBookingFee().intValue()));
            bookingFee = product.getBookingFee();
            orderItem.setApplyBookingFee(true);
        }

        // The shown total is not refreshed here; updateTotalAmount has to be called for that.
        orderItemsAdapter.orderItemList.add(orderItem);
        orderItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Like addOrderitem, but the item is a deal keyed by its URL slug. Only the booking-fee add-on
     * is checked here, not the VTM kit add-on, and the fee label is left as it is. Objects.equals
     * makes a null person id compare without throwing.
     */
    public void addDealitem(AddableDeal deal, WorklistItem worklistItem, Integer personId) {
        OrderItem orderItem = new OrderItem();
        orderItem.setOrderItemPrice(deal.getTotalPrice());
        orderItem.setOrderItemProductName(deal.getPageTitle());
        orderItem.setIsDeal(true);
        orderItem.setDealUrlSlug(deal.getUrlSlug());
        orderItem.setOrderItemId(null);
        orderItem.setProductRandomId(null);  // set random id as null for deal
        orderItem.setApplyBookingFee(false);
        orderItem.setPartnerCenterId(deal.getPartnerCenterId());

        Boolean bookingFeeAddonMissing = true;
        for (Patient patient : worklistItem.getPeople()) {
            if (Objects.equals(patient.getPersonId(), personId)) {
                bookingFeeAddonMissing = !patient.getIsBookingFeeAddonExist();
            }
        }
        TextView tvBookingFee = getActivity().findViewById(R.id.tvBookingFee);
        if (worklistItem.getApplyBookingFee() && tvBookingFee != null && deal.getBookingFee() > 0 && bookingFeeAddonMissing) {
            LinearLayout llBookingFee = getActivity().findViewById(R.id.llBookingFee);
            llBookingFee.setVisibility(View.VISIBLE);
            tvBookingFee.setText(String.valueOf(deal.getBookingFee().intValue()));
            bookingFee = deal.getBookingFee();
            orderItem.setApplyBookingFee(true);
        }

        orderItemsAdapter.orderItemList.add(orderItem);
        orderItemsAdapter.notifyDataSetChanged();
    }


    public boolean hasItems()
    {
        // True once the current adapter's list has at least one item.
        return orderItemsAdapter.orderItemList.size() > 0;
    }

    /**
     * Sums all item prices and adds bookingFee once if any item has the fee flag on. Example:
     * items of 300 and 450, one flagged, fee 100, gives 850, shown as "850". The fee is added only
     * when the total view is found, so the returned value includes it only in that case. The shown
     * number drops any fraction.
     */
    public Double updateTotalAmount(){
        Double totalAmount = 0.0;
        Boolean applyBookingFee = false;
        for (OrderItem orderItem: orderItemsAdapter.orderItemList) {
            totalAmount += orderItem.getOrderItemPrice();
            if(orderItem.getApplyBookingFee() != null && orderItem.getApplyBookingFee())
                applyBookingFee = true;
        }
        TextView tvOrderItemsTotalAmount = getActivity().findViewById(R.id.tvOrderItemsTotalAmount);
        if (tvOrderItemsTotalAmount != null) {
            if(applyBookingFee)
                totalAmount += bookingFee;
            tvOrderItemsTotalAmount.setText(Integer.toString(totalAmount.intValue()));
        }
        return totalAmount;
    }

    /**
     * Runs the same check as the confirm button without showing an alert.
     */
    public boolean validateData() {
        return orderItemsAdapter.validateData();
    }
}
