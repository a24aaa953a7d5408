/*
 * Lets the user pick one or more orders of a worklist slot and then cancel them or raise a
 * postpone request, depending on the is_cancellation intent flag. onCreate reads the worklist item
 * and orders from the intent, fills a checkbox list through populate_orders_list and wires the
 * confirm button. That button checks the selection and the reason text before showing a
 * confirmation dialog. The confirmed action sends the slot id, the checked order ids joined by
 * commas and the reason to the slot service. A successful result closes the screen with RESULT_OK,
 * while server-reported or network errors are shown through showAlert and keep the user on the
 * screen.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PostponeRequestOrderAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.GenericResult;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AfterCallCancelOrderActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate before populate_orders_list builds its adapter with it.
     */
    Context context;
    /**
     * Assigned by populate_orders_list; onCreate copies it into a final local for the confirm
     * handler, so the list has to be filled before that copy.
     */
    PostponeRequestOrderAdapter postponeRequestOrderAdapter;
    /**
     * Shared by the cancel path and getPostponeRequestCallback; each callback dismisses it only
     * while the activity is not finishing.
     */
    ProgressDialog progressDialog;
    /**
     * Taken from the worklist item and sent with every cancel or postpone request.
     */
    Integer slot_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpone_request);

        context = this;
        Intent intent = getIntent();
        // The worklistitem extra supplies the slot id, and the orders extra becomes the selectable
        // list.
        final WorklistItem worklistItem = intent.getParcelableExtra("worklistitem");
        ArrayList<Order> orders = intent.getParcelableArrayListExtra("orders");
        slot_id = worklistItem.getSlotId();
        // Defaults to false, so a launch without the flag takes the postpone path; the same flag
        // picks the title, the prompt text and the server call.
        Boolean is_cancellation = intent.getBooleanExtra("is_cancellation",false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if(is_cancellation) {
                actionBar.setTitle("Cancel Order");
            }else{
                actionBar.setTitle("Postpone Order");
            }
        }

        TextView text = (TextView) findViewById(R.id.tvSelectOrderText);

        if (is_cancellation){
            text.setText("Please select Orders to cancel");
        }
        else{
            text.setText("Please select Orders to postpone");
        }
        populate_orders_list(orders);
        final Button btnConfirmPostponeRequest = (Button) findViewById(R.id.btnConfirmPostponeRequest);
        final EditText etPostponementReason = (EditText) findViewById(R.id.postpone_reason);
        etPostponementReason.setHint("Enter Reason");
        // Captured after populate_orders_list has set the field, so the click handler works on the
        // adapter built for this list.
        final PostponeRequestOrderAdapter orderAdapter = postponeRequestOrderAdapter;
        btnConfirmPostponeRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                List<String> checkedOrders = orderAdapter.getCheckedOrders();
                // If getCheckedOrders returns "12" and "15", the server receives the single string
                // "12,15"; an empty selection stops here with an error dialog.
                final String checkedOrdersCommaSeparated = TextUtils.join(",", checkedOrders);
                if (checkedOrders.size() == 0) {
                    builder.setTitle("Error").setMessage("Please select atleast one order");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.change_order_status);
                    dialog.setTitle("Confirm");
                    final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    final Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
                    final EditText etCancellationReason = (EditText) dialog.findViewById(R.id.cancel_reason);
                    // The dialog layout's own reason field is hidden; the reason comes from the
                    // activity's postpone_reason field instead.
                    etCancellationReason.setVisibility(View.GONE);
                    // Rejects reasons shorter than five characters after trimming: " late " (4
                    // characters) fails, while "no show" passes. In that case the dialog built
                    // above is never shown.
                    if(etPostponementReason.getText().toString().trim().length() < 5){
                        showAlert("Error", "Please enter a descriptive reason");
                        return;
                    }

                    final TextView tvCancellationDetails = (TextView) dialog.findViewById(R.id.cancellation_details);
                    String text = String.format("Are you sure you want to cancel the following orders: %s", checkedOrdersCommaSeparated);
                    tvCancellationDetails.setText(text);


                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Disabling the button before dismissing keeps a quick second tap from
                            // sending a second request.
                            btnConfirm.setEnabled(false);
                            RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
                            /*Query API from here for making call to server*/
                            dialog.dismiss();

                            if (is_cancellation) {
                                progressDialog = ProgressDialog.show(context, "Cancelling...", "Cancelling Orders. Please Wait.");
                                SyvoVoApi.SlotService slotService = restAdapter.create(SyvoVoApi.SlotService.class);

                                Callback<GenericResult> cancelOrderCallback = new Callback<GenericResult>() {
                                    @Override
                                    public void success(GenericResult result, Response response) {
                                        // The guard skips dismissing while the activity is
                                        // finishing, for example when the user left before the
                                        // response arrived.
                                        if (progressDialog != null && !isFinishing()) {
                                            progressDialog.dismiss();
                                        }
                                        // A false success flag is shown with the server's message,
                                        // and the screen stays open for another attempt.
                                        if (result.getSuccess()) {

                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


                                        } else {
                                            showAlert("Error", result.getMessage());
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                        if (progressDialog != null && !isFinishing()) {
                                            progressDialog.dismiss();
                                        }
                                        showAlert(null, "Oops :( \n Something went wrong on the server.");

                                    }
                                };
                                // Cancel sends the slot id, the comma-joined order ids and the
                                // reason text exactly as typed, without trimming.
                                slotService.CancelOrders(slot_id, checkedOrdersCommaSeparated, etPostponementReason.getText().toString(), cancelOrderCallback);


                            } else {
                                // Postpone passes null for the two middle arguments and sends the
                                // same slot, orders and reason as the cancel path.
                                SyvoVoApi.SlotService slotService = restAdapter.create(SyvoVoApi.SlotService.class);
                                // getPostponeRequestCallback also shows the progress dialog, so
                                // calling it right before the request gives the postpone path its
                                // spinner.
                                Callback<UpdateOrderResult> postponeRequestCallback = getPostponeRequestCallback();
                                slotService.postponeRequest(slot_id, checkedOrdersCommaSeparated, null, null, etPostponementReason.getText().toString(), postponeRequestCallback);
                            }

                        }
                    });


                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each confirm press builds a new dialog, so disabling this button
                            // affects only the dialog being closed.
                            btnConfirm.setEnabled(false);
                            dialog.dismiss();
                        }

                    });

                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);

                }
            }
        });
    }

    /**
     * Builds the checkbox list; a row tap toggles that row's checkbox, so selection works from
     * anywhere on the row, not just the box.
     */
    private void populate_orders_list(ArrayList<Order> orderList){
        ListView lvOrders = (ListView) findViewById(R.id.order_list);

        PostponeRequestOrderAdapter postponeRequestOrderAdapter = new PostponeRequestOrderAdapter(context, R.layout.postpone_request_item, orderList);

        lvOrders.setAdapter(postponeRequestOrderAdapter);

        this.postponeRequestOrderAdapter = postponeRequestOrderAdapter;

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox chkBox = (CheckBox) view.findViewById(R.id.orderCheckBox);
                chkBox.setChecked(!chkBox.isChecked());
            }
        });
    }

    /**
     * Each call shows a new progress dialog and stores it in progressDialog. It is therefore
     * called once per request, right before the request is sent, and the returned callback
     * dismisses that dialog.
     */
    private Callback getPostponeRequestCallback() {

            progressDialog = ProgressDialog.show(context, "Postponing...", "Raising Postpone Request. Please Wait.");
            return new Callback<UpdateOrderResult>() {
                @Override
                public void success(UpdateOrderResult result, Response response) {
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (result.getSuccess()) {
                        AfterCallCancelOrderActivity.this.onSuccess(result);
                    } else {
                        AfterCallCancelOrderActivity.this.onFailed(result);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    AfterCallCancelOrderActivity.this.showAlert(null, "Oops :( \n Something went wrong on the server.");

                }
            };

    }

    /**
     * Returns the server's updated worklist item under the same "worklistitem" key the activity
     * was launched with, so the caller can refresh that entry.
     */
    private void onSuccess(UpdateOrderResult result) {
        Intent intent = new Intent();
        intent.putExtra("worklistitem", result.getWorklistItem());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void onFailed(UpdateOrderResult result){
        showAlert("Error", result.getMessage());
    }

    /**
     * A null or empty title falls back to "Alert"; the OK button only closes the dialog.
     */
    private void showAlert(String title, String message) {
        String alertTitle = "Alert";
        if(title != null && !title.isEmpty()){
            alertTitle = title;
        }
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The action-bar up button takes the same route as the back key and returns RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * RESULT_CANCELED lets the caller tell a backed-out screen from a completed cancel or
     * postpone, both of which set RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();

    }
}
