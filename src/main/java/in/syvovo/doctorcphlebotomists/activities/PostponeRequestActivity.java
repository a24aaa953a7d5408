/*
 * Lets the user pick some of the orders passed in by the caller and send a postpone request for
 * them, with a typed reason. onCreate reads the orders, slot id and location from the Intent and
 * lists the orders with checkboxes. The confirm button checks the choices, asks for confirmation
 * in a dialog, then calls SlotService.postponeRequest. getPostponeRequestCallback shows a progress
 * dialog and returns the callback that handles the reply. On success the updated worklist item
 * goes back to the caller with RESULT_OK; on failure an alert is shown.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.ActionBar;
import android.app.Activity;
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

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PostponeRequestOrderAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostponeRequestActivity extends Activity{

    /**
     * Set by populate_orders_list; the confirm click handler reads the checked orders from it, so
     * it must be set before any click.
     */
    PostponeRequestOrderAdapter postponeRequestOrderAdapter;
    Context context;
    /**
     * Created in getPostponeRequestCallback and dismissed by that callback's success or failure.
     */
    ProgressDialog progressDialog;
    Integer slot_id;
    Double latitude;
    Double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_postpone_request);
        context = this;
        Intent intent = getIntent();
        ArrayList<Order> orders = intent.getParcelableArrayListExtra("orders");
        // Missing extras fall back to slot 0 and coordinates 0.0, and these values are still sent
        // with the request.
        slot_id = intent.getIntExtra("slot_id",0);
        latitude = intent.getDoubleExtra("lat",0.0);
        longitude = intent.getDoubleExtra("lng",0.0);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Postpone Appointment");
        }
        populate_orders_list(orders);

        final Button btnConfirm = (Button) findViewById(R.id.btnConfirmPostponeRequest);
        final EditText etPostponementReason = (EditText) findViewById(R.id.postpone_reason);

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                // Checked order ids are joined with commas, so ["12","15"] is sent as "12,15".
                final List<String> items = postponeRequestOrderAdapter.getCheckedOrders();
                final String checkedOrders = TextUtils.join(",", items);

                // With nothing checked, only an error alert is shown; no dialog is built and no
                // request is made.
                if (items.size() == 0){
                    alertBuilder.setTitle("Error").setMessage("Please select atleast one order to postpone");
                    alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.create().show();
                }
                else {

                    // The confirmation dialog reuses the change_order_status layout, so its own
                    // reason field is hidden below; the reason comes from the activity's field
                    // instead.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.change_order_status);
                    dialog.setTitle("Postpone Request");
                    final Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                    final Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
                    final EditText editText = (EditText) dialog.findViewById(R.id.cancel_reason);
                    editText.setVisibility(View.GONE);

                    // The reason must have at least 5 characters after trimming, so "late " (4
                    // once trimmed) is rejected. The trim is only for this check; the text is sent
                    // as typed.
                    if(etPostponementReason.getText().toString().trim().length() < 5){
                        showAlert("Error", "Please enter a descriptive postpone reason");
                        return;
                    }

                    final TextView t = (TextView) dialog.findViewById(R.id.cancellation_details);

                    t.setText(String.format("Are you sure you want to raise a postpone request for the following orders: %s", checkedOrders));

                    //handle confirm button Click
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Disabling the button before dismissing keeps a second tap from
                            // sending the request twice.
                            btnConfirm.setEnabled(false);
                            RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
                            dialog.dismiss();
                            SyvoVoApi.SlotService slotService = restAdapter.create(SyvoVoApi.SlotService.class);
                            // This call also shows the progress dialog, so it runs just before the
                            // request is sent.
                            Callback callback = getPostponeRequestCallback();
                            slotService.postponeRequest(slot_id,checkedOrders,latitude,longitude,etPostponementReason.getText().toString(),callback);
                        }
                    });

                    //handle cancel button Click
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

    private void populate_orders_list(ArrayList<Order> items){

        ListView lv = (ListView) findViewById(R.id.order_list);
        PostponeRequestOrderAdapter adapter = new PostponeRequestOrderAdapter(context, R.layout.postpone_request_item, items);
        lv.setAdapter(adapter);
        // Keeps the adapter so its checked orders can be read when confirm is tapped.
        this.postponeRequestOrderAdapter = adapter;

        // Toggle the order's checkbox when its row is tapped.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                CheckBox checkbox = (CheckBox) v.findViewById(R.id.orderCheckBox);
                checkbox.setChecked(!checkbox.isChecked());
            }});
    }

    private Callback getPostponeRequestCallback(){

        // Shown as a side effect of building the callback; both callback paths dismiss it.
        progressDialog = ProgressDialog.show(context, "Postponing...",
                "Raising Postpone Request. Please Wait.");

        return new Callback() {
            @Override
            public void success(Object o, Response response) {

                // The dialog is only dismissed while the activity is not finishing.
                if(progressDialog != null && !isFinishing()){
                    progressDialog.dismiss();
                }

                // The body is cast to UpdateOrderResult; its success flag, not the HTTP status,
                // chooses onSuccess or onFailed.
                UpdateOrderResult result = (UpdateOrderResult) o;

                if(result.getSuccess()){
                    onSuccess(result);
                }else{
                    onFailed(result);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                if(progressDialog != null && !isFinishing()){
                    progressDialog.dismiss();
                }

                // Network and HTTP errors reach this path and show one generic message, with the
                // default "Alert" title.
                showAlert(null,"Oops :( \n Something went wrong on the server.");
            }
        };
    }

    private void onSuccess(UpdateOrderResult result){
        Intent resultIntent = new Intent();
        // The caller gets the updated worklist item under the key "worklistitem".
        resultIntent.putExtra("worklistitem",result.getWorklistItem());
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void onFailed(UpdateOrderResult result){
        // Shows the server's message from the result.
        showAlert("Error", result.getMessage());
    }

    private void showAlert(String title, String message){
        // A null or empty title becomes "Alert".
        if (title == null || title.isEmpty()){
            title = "Alert";
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing to do here
                    }// end of onClick
                })// end of builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Going back returns RESULT_CANCELED with an empty Intent, so the caller gets no worklist
        // item.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
