package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.GenericResult;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Cancels one order of a slot with a typed reason. Both outcomes hand the received slot back
 * under "worklistitem": RESULT_OK once cancelled, RESULT_CANCELED when left.
 */
public class CancelOrderActivity extends AppCompatActivity {

    private static final String TAG = CancelOrderActivity.class.getName();
    private final Context context = this;
    private WorklistItem worklistItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_order_status);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Cancel Order");
        }

        Intent intent = getIntent();
        final Order order = intent.getParcelableExtra("order");
        worklistItem = intent.getParcelableExtra("worklist");
        // The caller may pass a null location. It is sent as 0.0 then.
        final double latitude = intent.getDoubleExtra("latitude", 0.0);
        final double longitude = intent.getDoubleExtra("longitude", 0.0);

        TextView tvCancellationDetails = (TextView) findViewById(R.id.cancellation_details);
        tvCancellationDetails.setText("Are you sure you want to cancel the order " + order.getOrderId()
                + " for " + order.getPatient().getName() + "?");
        final EditText etCancelReason = (EditText) findViewById(R.id.cancel_reason);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> onBackPressed());

        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = etCancelReason.getText().toString().trim();
                if (reason.isEmpty()) {
                    showAlert("Error", "Please enter the reason for cancellation");
                    return;
                }
                final ProgressDialog progressDialog = ProgressDialog.show(context, "Cancelling...", "Cancelling Order. Please Wait.");
                SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.SlotService.class).cancelSlot(latitude, longitude,
                        worklistItem.getSlotId(), order.getOrderId(), reason, new Callback<GenericResult>() {
                            @Override
                            public void success(GenericResult result, Response response) {
                                if (!isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                if (result.getSuccess()) {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("worklistitem", worklistItem);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                } else {
                                    showAlert("Error", result.getMessage());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (!isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                if (error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class) {
                                    showAlert(null, "No Internet. Please turn on Mobile Data from settings.");
                                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
                                } else {
                                    showAlert(null, "Error Happened. Please contact SyvoVo Office.");
                                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
                                }
                            }
                        });
            }
        });
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title == null ? "Alert" : title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("worklistitem", worklistItem);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
