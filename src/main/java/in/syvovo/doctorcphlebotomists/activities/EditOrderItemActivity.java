/*
 * Hosts an order-item list and an add-tests picker on one screen and swaps between them with hide
 * and show transactions, keeping the add-test menu item visible only while the list is shown. The
 * order and the worklist entry arrive as parcelable intent extras: the order goes to the list
 * fragment and its id goes to the picker. Tests picked in the picker are appended to the list and
 * the total is recomputed. Confirming the list opens a popup with the patient name and total, and
 * its OK button sends the items to the server. A successful update replaces the held worklist
 * entry, which is handed back as the activity result when the screen closes.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.OrderItemsAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.fragments.AddTestsTabHostFragment;
import in.syvovo.doctorcphlebotomists.fragments.OrderItemFragment;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.OrderItem;
import in.syvovo.doctorcphlebotomists.models.UpdateOrder;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.ValidationError;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditOrderItemActivity extends FragmentActivity implements
        OrderItemFragment.OnOrderItemConfirmListener, OrderItemsAdapter.OnListChangeListener, AddTestsTabHostFragment.OnTestsAddedListener {
    private FragmentManager fragmentManager;
    private OrderItemFragment orderItemFragment;
    private AddTestsTabHostFragment addTestsTabHostFragment;
    private Order order;
    /**
     * Starts as the intent's "worklist" extra and is replaced by the server's copy after a
     * successful update; backToParentActivity returns whichever value is current.
     */
    private WorklistItem worklistItem;
    /**
     * Assigned in onCreateOptionsMenu; the view-switching methods dereference it, so they rely on
     * the menu having been created before they run.
     */
    private Menu mOptionsMenu;
    private static final String TAG = EditOrderItemActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order_items);
        Intent intent = getIntent();
        order = intent.getParcelableExtra("order_info");
        worklistItem = intent.getParcelableExtra("worklist");
        fragmentManager = getSupportFragmentManager();
        orderItemFragment = (OrderItemFragment) fragmentManager.findFragmentById(R.id.orderItemFragment);
        orderItemFragment.setOrder(order);
        addTestsTabHostFragment = (AddTestsTabHostFragment) fragmentManager.findFragmentById(R.id.addTestsTabHostFragment);
        // Any exception while passing the order id is only logged, so creation continues and the
        // picker is still hidden below.
        try {
            addTestsTabHostFragment.setOrderId(order.getOrderId());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        // Start with the order items shown and the add-tests view hidden
        fragmentManager.beginTransaction().hide(addTestsTabHostFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_items, menu);
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Swaps the list for the picker instead of opening a new screen.
            case R.id.action_add_test:
                showAddTestFragment();
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the add-test item while the picker is up so it cannot be chosen again; onBackPressed
     * and selectedTests restore it.
     */
    private void showAddTestFragment() {
        fragmentManager.beginTransaction().hide(orderItemFragment).commit();
        mOptionsMenu.findItem(R.id.action_add_test).setVisible(false);
        fragmentManager.beginTransaction().show(addTestsTabHostFragment).commit();
    }

    /**
     * Back works in two steps: while the picker is visible it returns to the list, and only from
     * the list does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (addTestsTabHostFragment.isVisible()) {
            fragmentManager.beginTransaction().hide(addTestsTabHostFragment).commit();
            mOptionsMenu.findItem(R.id.action_add_test).setVisible(true);
            fragmentManager.beginTransaction().show(orderItemFragment).commit();
        } else {
            // Sets RESULT_OK with the current worklist entry before the default back handling, so
            // the caller gets any updated entry even on a plain back press.
            backToParentActivity();
            super.onBackPressed();
        }
    }

    /**
     * Only a success alert closes the screen when OK is tapped; after a failure the user stays
     * here and can confirm again.
     */
    private void showConfirmation(String message, final boolean is_success) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (is_success)
                            backToParentActivity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void backToParentActivity() {
        Intent result = new Intent();
        result.putExtra("worklist", worklistItem);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Either argument may be null, and each non-null one is added with the current worklist entry.
     * Afterwards the view switches back to the list with a recomputed total.
     */
    @Override
    public void selectedTests(AddableProduct addableProduct, AddableDeal addableDeal) {
        if(addableProduct != null)
            orderItemFragment.addOrderitem(addableProduct, worklistItem, null);
        if (addableDeal != null)
            orderItemFragment.addDealitem(addableDeal, worklistItem, null);
        fragmentManager.beginTransaction().hide(addTestsTabHostFragment).commit();
        orderItemFragment.updateTotalAmount();
        mOptionsMenu.findItem(R.id.action_add_test).setVisible(true);
        fragmentManager.beginTransaction().show(orderItemFragment).commit();
    }

    /**
     * Called by the list fragment with the items to submit; this exact list becomes the request
     * body once the user confirms.
     */
    @Override
    public void selectedOrderItems(final List<OrderItem> orderItemList) {
        Log.d(TAG, "show popup");
        final Dialog confirmOrderPopup = new Dialog(this);
        // Holds the activity because inside the click listener below, this refers to the listener.
        final EditOrderItemActivity context = this;
        confirmOrderPopup.setContentView(R.layout.confirm_order_popup);
        confirmOrderPopup.setTitle("Confirm");

        TextView patientName = confirmOrderPopup.findViewById(R.id.tvConfirmPatientName);
        TextView totalAmount = confirmOrderPopup.findViewById(R.id.tvConfirmTotalAmount);
        patientName.setText(order.getPatient().getName());
        // intValue() drops any fractional part, so a total of 499.75 is shown as 499.
        totalAmount.setText(Integer.toString(orderItemFragment.updateTotalAmount().intValue()));

        Button btnConfirmOk = confirmOrderPopup
                .findViewById(R.id.btnConfirmOk);
        btnConfirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the progress dialog appears, so only one dialog is on
                // screen during the request.
                confirmOrderPopup.dismiss();
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Updating...");
                progressDialog.show();
                // A service is built from the rest adapter for each confirmation; the call and its
                // callback are asynchronous.
                SyvoVoApi.UpdateOrderService updateOrderService = SyvoVoApi.getRestAdapter(getApplicationContext()).create(SyvoVoApi.UpdateOrderService.class);
                UpdateOrder updateOrder = new UpdateOrder();
                updateOrder.setOrderId(order.getOrderId());
                updateOrder.setOrderItems(orderItemList);
                updateOrderService.updateOrderItems(updateOrder, new Callback<UpdateOrderResult>() {
                    @Override
                    public void success(UpdateOrderResult updateOrderResult, Response response) {
                        progressDialog.dismiss();
                        // Keeps the server's updated worklist entry so that closing from the
                        // success alert returns it.
                        worklistItem = updateOrderResult.getWorklistItem();
                        showConfirmation("Successfully Updated Order", true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        try {
                            // The error body is read as a ValidationError. An empty reason falls
                            // back to the generic message, and so does a body that is missing or
                            // cannot be read, after the exception is logged.
                            ValidationError validationError = (ValidationError) error.getBodyAs(ValidationError.class);
                            if (validationError.reason == null || validationError.reason.isEmpty()) {
                                showConfirmation("Error Updating Order. Please contact Support.", false);
                            } else {
                                showConfirmation(validationError.reason, false);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            showConfirmation("Error Updating Order. Please contact Support.", false);
                        }
                        // The Retrofit message is logged after the alert is shown, and only when
                        // the error and its message are both non-null.
                        if (error != null && error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }
                    }
                });
            }
        });
        Button btnCancel = confirmOrderPopup.findViewById(R.id.btnConfirmCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrderPopup.dismiss();
            }
        });
        confirmOrderPopup.show();
    }

    /**
     * The adapter reports each list change here so the displayed total stays in step with the
     * items.
     */
    @Override
    public void listChanged() {
        orderItemFragment.updateTotalAmount();
    }
}
