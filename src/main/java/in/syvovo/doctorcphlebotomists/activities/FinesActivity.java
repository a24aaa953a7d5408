/*
 * Fetches the user's fine records from the server once, when the activity is created, and lists
 * them with a summed total. A spinner dialog stays up until either callback dismisses it. Failures
 * are shown in an alert and recorded as analytics events, with a separate message when the phone
 * has no connectivity. Back returns RESULT_CANCELED with a slide-out animation.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.FineDetailsAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.FineDetailItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FinesActivity extends AppCompatActivity {

    private static final String TAG = FinesActivity.class.getName();
    /**
     * Holds the activity so the anonymous callbacks and dialogs can use it as their context.
     */
    private Context context = this;
    /**
     * Kept in a field so the callbacks can dismiss the same dialog that was shown.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fines);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("Fine");
        }
        getFineDetails();
    }

    /**
     * The request is asynchronous: this method only shows the spinner and starts the call, and the
     * callbacks fill the screen.
     */
    public void getFineDetails() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Fine Details...");
        mProgressDialog.show();
        SyvoVoApi.FineDetailsService fineDetailsService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.FineDetailsService.class);
        fineDetailsService.getFineDetails(
                new Callback<List<FineDetailItem>>() {
                    @Override
                    public void success(final List<FineDetailItem> fineDetailItems, Response response) {
                        final ListView listView = (ListView) findViewById(R.id.lvFinesList);
                        // Amounts are summed as a float, for example 100 and 250.5 give 350.5,
                        // which is shown as "350.5".
                        float totalAmount = 0;
                        for(FineDetailItem fi: fineDetailItems){
                            totalAmount += fi.getAmount();
                        }
                        listView.setAdapter(new FineDetailsAdapter(context, R.layout.fine_detail_item, fineDetailItems));
                        // A zero total selects the "No Fines" layout. An empty list leads here,
                        // and so do amounts that add up to zero, even though their rows are still
                        // in the list.
                        if(totalAmount != 0) {
                            TextView tv1 = (TextView) findViewById(R.id.fniLeftItem);
                            tv1.setText("Date");
                            tv1 = (TextView) findViewById(R.id.fniCenterItem);
                            tv1.setText("Fine Type");
                            tv1 = (TextView) findViewById(R.id.fniRightItem);
                            tv1.setText("Amount");
                            tv1 = (TextView) findViewById(R.id.fniCenterItemEnd);
                            tv1.setText("Total:");
                            tv1 = (TextView) findViewById(R.id.fniRightItemEnd);
                            tv1.setText(String.valueOf(totalAmount));
                        } else {
                            // Reuses the centre header cell for the message and removes the total
                            // row from the layout with GONE.
                            TextView tv1 = (TextView) findViewById(R.id.fniCenterItem);
                            tv1.setText("No Fines");
                            LinearLayout ll = (LinearLayout) findViewById(R.id.fniLineEnd);
                            ll.setEnabled(false);
                            ll.setVisibility(View.GONE);
                        }
                        // The spinner is dismissed only after the list and labels are set.
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The alert is shown before the spinner is dismissed.
                        failureCase(error);
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void failureCase(RetrofitError error) {
        // No connectivity is recognized only when the cause's class is exactly
        // NoConnectivityException; a subclass falls through to the generic branch.
        if (error != null && error.getCause() != null && error.getCause().getClass() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else {
            String body;
            if (error != null && error.getMessage() != null) {
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    // The raw response body, decoded with the platform default charset, is
                    // appended to the analytics text with a leading space.
                    body = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage() + body);
                } else
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
            } else {
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: unknown");
            }
            // Every failure other than lost connectivity shows this same alert, whatever was
            // recorded above.
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

    /**
     * A message-only alert; OK just closes it, and the screen stays open.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Sets RESULT_CANCELED and finishes; overridePendingTransition after finish applies the slide
     * animation to the exit.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
