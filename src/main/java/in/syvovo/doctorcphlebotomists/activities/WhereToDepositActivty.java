/*
 * Shows deposit instructions fetched from the server. onCreate puts up a blocking spinner, builds
 * a Retrofit 1 service from the shared REST adapter and requests the deposit text. The callback
 * dismisses the spinner first on both paths. On success the returned key/value map is rendered as
 * HTML into the bank_data TextView. On failure an analytics event is recorded and an alert is
 * shown. Leaving through the system back button or the action bar home item closes the screen with
 * a slide-right transition.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class WhereToDepositActivty extends AppCompatActivity {

    /**
     * Used as the source tag on every analytics event this screen records.
     */
    private static final String TAG = WhereToDepositActivty.class.getName();
    Context context = this;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_to_deposit_activty);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Where to Deposit");
        }
        // Touching outside the spinner does not dismiss it, so the screen stays blocked until the
        // request's callback runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Data...");
        mProgressDialog.show();
        SyvoVoApi.PhlebotomistDetailsService service = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.PhlebotomistDetailsService.class);
        // Retrofit 1 delivers this callback on the main thread, which is why it can touch views
        // and dialogs directly.
        Callback<Object> detailsCallBack = new Callback<Object>() {
            @Override
            public void success(Object paymentDetailsResponse, Response response) {
                mProgressDialog.dismiss();
                // Each key becomes an h1 heading and each value a paragraph followed by two line
                // breaks, in the map's iteration order. For example, {"Bank": "X"} yields
                // "<h1>Bank</h1><p>X</p><br><br>". An empty map leaves the TextView blank.
                Map<String, String> resp = (Map<String, String>) paymentDetailsResponse;
                TextView bankData = (TextView) findViewById(R.id.bank_data);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : resp.entrySet()) {
                    sb.append("<h1>");
                    sb.append(entry.getKey());
                    sb.append("</h1>");
                    sb.append("<p>");
                    sb.append(entry.getValue());
                    sb.append("</p>");
                    sb.append("<br>");
                    sb.append("<br>");
                }

                // The fromHtml overload that takes flags exists only from API 24 (N), so older
                // devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bankData.setText(Html.fromHtml(String.valueOf(sb), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    bankData.setText(Html.fromHtml(String.valueOf(sb)));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                mProgressDialog.dismiss();
                // The cause's class is compared exactly, so only a NoConnectivityException itself,
                // not a subclass, gets the no-internet alert.
                if(error != null && error.getCause() != null && error.getCause().getClass() != null && error.getCause().getClass() == NoConnectivityException.class){
                    showAlert("No Internet. Please turn on Mobile Data from settings.");
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
                }else {
                    if (error != null && error.getMessage() != null){
                        // When the server sent a body, its bytes are appended to the logged
                        // message. The cast assumes the body is a TypedByteArray.
                        if(error.getResponse() != null && error.getResponse().getBody() != null){
                            String byteResponse = " " + new String (((TypedByteArray)error.getResponse().getBody()).getBytes());
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage() + byteResponse);
                        }else{
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
                        }
                    }else{
                        AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + "unknown");
                    }

                    // Every non-connectivity failure ends with this same generic alert, whatever
                    // was logged.
                    showAlert("Error Happened. Please contact SyvoVo Office.");
                }
            }
        };
        service.getDepositText(detailsCallBack);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow goes through onBackPressed so both ways out share the same transition.
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Set right after finish so the slide-right animation applies to this screen closing.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    /**
     * The OK listener is empty, so tapping it only dismisses the dialog.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
