/*
 * Keeps one worklist slot and redraws its receipts, courier flag and amount from it whenever the
 * server returns a newer copy. The two send buttons and the courier check box each call the
 * receipt service while a shared progress dialog is shown. Courier updates and the refresh after
 * an online payment share the showSlot callback, which swaps in the returned slot and redraws.
 * Each request's failure goes through failureCase, which shows the server's "reason" text when the
 * body carries one. The QR payment screen is started without asking for a result, so returning
 * from it fetches nothing.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.ReceiptAdapter;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Shows the slot's receipts, sends the payment link or the receipt to the customer, switches the
 * courier report on or off and opens the online or QR payment. Leaving always returns RESULT_OK
 * with the latest slot under "worklist".
 */
public class PaymentReceiptActivity extends AppCompatActivity {

    /**
     * Used as the source tag for log lines and analytics events.
     */
    private static final String TAG = PaymentReceiptActivity.class.getName();
    /**
     * onActivityResult refreshes the slot only for this code together with RESULT_OK.
     */
    private static final int PAYMENT_REQUEST_CODE = 1;

    private Context context = this;
    /**
     * One dialog shared by every request. Each caller sets its message before showing it, and each
     * callback dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Replaced by every successful showSlot answer, so Back returns the latest copy the server
     * sent.
     */
    private WorklistItem worklistItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_receipt);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Receipt");
        }

        // The caller must pass the slot under "work_list", because showReceipts at the end of
        // onCreate reads it at once.
        worklistItem = getIntent().getParcelableExtra("work_list");

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.btn_send_payment_link).setOnClickListener(v -> sendPaymentLink());
        findViewById(R.id.btn_send_receipt).setOnClickListener(v -> sendReceipt());
        // By the time the click arrives the box has already flipped, so isChecked is the new value
        // being asked for.
        findViewById(R.id.cb_require_courier).setOnClickListener(v -> updateReportType(((CheckBox) v).isChecked()));
        findViewById(R.id.btn_pay_online).setOnClickListener(v -> {
            Intent intent = new Intent(context, PaymentActivity.class);
            intent.putExtra("work_list", worklistItem);
            // Started for a result so that a finished payment can trigger refreshSlot.
            startActivityForResult(intent, PAYMENT_REQUEST_CODE);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });
        findViewById(R.id.btn_pay_qr_code).setOnClickListener(v -> {
            Intent intent = new Intent(context, PayTMQRCodeActivity.class);
            intent.putExtra("worklistItem", worklistItem);
            // Passed under the key "worklistItem", which differs from the "work_list" key used for
            // the online payment screen.
            startActivity(intent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        showReceipts();
    }

    private void showReceipts() {
        ListView receiptListView = (ListView) findViewById(R.id.lv_receipts);
        // Runs again after each server answer, so the list, the check box and the amount always
        // follow the current worklistItem.
        receiptListView.setAdapter(new ReceiptAdapter(context, R.layout.person_partner_center_receipt, worklistItem.getReceipts()));
        ((CheckBox) findViewById(R.id.cb_require_courier)).setChecked(worklistItem.getCourierRequired());
        ((TextView) findViewById(R.id.tv_amount_to_collect)).setText("₹ " + worklistItem.getAmountToCollect());
    }

    private void sendPaymentLink() {
        mProgressDialog.setMessage("Sending Payment Link. Please wait...");
        mProgressDialog.show();
        SyvoVoApi.getRestAdapter(context)
                .create(SyvoVoApi.ReceiptService.class)
                .sendPaymentLink(worklistItem.getSlotId(), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        mProgressDialog.dismiss();
                        showAlert("Payment link sent to the customer.");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        failureCase(error);
                    }
                });
    }

    private void sendReceipt() {
        mProgressDialog.setMessage("Sending Receipt. Please wait...");
        mProgressDialog.show();
        SyvoVoApi.getRestAdapter(context)
                .create(SyvoVoApi.ReceiptService.class)
                .sendEmail(worklistItem.getSlotId(), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        mProgressDialog.dismiss();
                        showAlert("Receipt sent to the customer.");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        failureCase(error);
                    }
                });
    }

    /**
     * The server answers with the slot as it now stands, so its receipts and amount replace the
     * shown ones. On failure the check box goes back to the slot's current value.
     */
    private void updateReportType(boolean requireCourier) {
        mProgressDialog.setMessage("Updating Report Type. Please wait...");
        mProgressDialog.show();
        SyvoVoApi.getRestAdapter(context)
                .create(SyvoVoApi.ReceiptService.class)
                .updateReportType(worklistItem.getSlotId(), requireCourier, showSlot());
    }

    /** Draws the slot the server answers with; on failure the current one is drawn again. */
    private Callback<WorklistItem> showSlot() {
        return new Callback<WorklistItem>() {
            @Override
            public void success(WorklistItem result, Response response) {
                // The returned slot replaces the old one before the redraw, so later requests use
                // it and Back returns it.
                worklistItem = result;
                showReceipts();
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // Redrawing from the unchanged slot undoes edits made only on screen, such as a
                // toggled check box.
                showReceipts();
                mProgressDialog.dismiss();
                failureCase(error);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshSlot();
        }
    }

    /** The payment screen returns RESULT_OK whatever happened, so the slot is fetched afresh. */
    private void refreshSlot() {
        mProgressDialog.setMessage("Updating Order. Please wait...");
        mProgressDialog.show();
        SyvoVoApi.getRestAdapter(context)
                .create(SyvoVoApi.WorklistService.class)
                .getWorklistItem(worklistItem.getSlotId(), showSlot());
    }

    private void failureCase(RetrofitError error) {
        // The cause's class must be exactly NoConnectivityException; any other cause is reported
        // as a server error.
        if (error != null && error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else {
            String errorText = "Error Happened. Please contact SyvoVo Office.";
            String body = "";
            if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                // The leading space separates the body from the message in the analytics text, and
                // JSONObject skips that whitespace when parsing.
                body = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                try {
                    // Refusals carry their text under "reason".
                    errorText = new JSONObject(body).getString("reason");
                } catch (JSONException e) {
                    // When the body is not JSON or has no "reason", the generic text stays, and
                    // the body is still sent to analytics below.
                    Log.e(TAG, "Could not parse Json for server Validation Error");
                }
            }
            // Logs "unknown" in place of the message when the error itself is null.
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + (error != null ? error.getMessage() : "unknown") + body);
            showAlert(errorText);
        }
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Does nothing, because an OK press closes the dialog by itself.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Stored under "worklist", a different key from the "work_list" key this screen was opened
        // with.
        intent.putExtra("worklist", worklistItem);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
