/*
 * Shows the incentive tables for ratings and slot completion. It reads the slot counts passed in
 * by the launching intent and shows a spinner, then fetches incentive amounts through a Retrofit
 * callback. On success it converts the response into two lists of rows, each under a fixed header
 * row, and fills in the slot completion summary. On failure it dismisses the spinner, logs an
 * analytics event that separates lost connectivity from server errors, and shows an alert. Leaving
 * the screen plays a right-slide transition.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.IncentiveItemAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class IncentiveAmountsActivity extends AppCompatActivity {
    /**
     * Passed as the source label of every analytics event this screen logs.
     */
    private static final String TAG = IncentiveAmountsActivity.class.getName();
    Context context = this;
    ProgressDialog mProgressDialog;
    /**
     * Each pair is one table row (left column, right column); the header row is added first in
     * onCreate, so the adapter receives the header followed by the server rows.
     */
    List<Pair<String, String>> ratingValues = new ArrayList<>();
    List<Pair<String, String>> slotCompletionValues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incentive_amounts);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Incentives");
        }

        Intent i = getIntent();
        // A missing extra defaults to 0. The three values are displayed exactly as passed; the
        // percentage is not recalculated from the two counts here.
        final Integer completed_slots = i.getIntExtra("completed_slots", 0);
        final Integer total_slots = i.getIntExtra("total_slots", 0);
        final Integer slotCompletion = i.getIntExtra("slotCompletion", 0);

        // Added before the request starts, so the header rows always sit at index 0, above the
        // rows appended in success().
        ratingValues.add(new Pair<String, String>("Rating", "Incentive"));
        slotCompletionValues.add(new Pair<String, String>("Slot Completion %", "Incentive"));

        // Touching outside cannot close the spinner; only the success and failure callbacks
        // dismiss it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Data...");
        mProgressDialog.show();

        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.PhlebotomistDetailsService details = restAdapter.create(SyvoVoApi.PhlebotomistDetailsService.class);

        details.getIncentiveAmounts(new Callback<Object>() {
            @Override
            public void success(Object incentiveAmounts, Response response) {
                // The body is deserialized as an untyped Object, so the cast expects a map from
                // section name to lists of two-number lists. Gson gives JSON numbers here as
                // Double, which is why Math.round is used; for example the entry [4.5, 200.0]
                // becomes the row ("4.5", "₹200").
                Map<String, List<ArrayList>> result = (Map<String, List<ArrayList>>) incentiveAmounts;
                List<ArrayList> rating_values = result.get("Rating");
                for (ArrayList<Double> a : rating_values) {
                    ratingValues.add(new Pair<String, String>(a.get(0).toString(), String.format("₹%d", Math.round(a.get(1)))));
                }

                // The key must match the header text exactly. For example [90.0, 150.0] becomes
                // ("90%", "₹150"), with the %c argument supplying the literal percent sign.
                List<ArrayList> slot_completion_values = result.get("Slot Completion %");
                for (ArrayList<Double> a : slot_completion_values) {
                    // Have to append % in VALUE1
                    slotCompletionValues.add(new Pair<String, String>(String.format("%d%c", Math.round(a.get(0)), '%'),
                            String.format("₹%d", Math.round(a.get(1)))));
                }

                /**
                 * RatingValues
                 */
                ListView ratingIncentiveListView = findViewById(R.id.lvRating);
                IncentiveItemAdapter itemsAdapter = new IncentiveItemAdapter(
                        context, R.layout.incentive_item, ratingValues);
                ratingIncentiveListView.setAdapter(itemsAdapter);

                /**
                 * SlotCompletionValues
                 */
                ListView slotCompletionListView = findViewById(R.id.lvSlotCompletion);
                IncentiveItemAdapter slotCompletionItemsAdapter = new IncentiveItemAdapter(
                        context, R.layout.incentive_item, slotCompletionValues);

                slotCompletionListView.setAdapter(slotCompletionItemsAdapter);

                /**
                 * SlotCompletion area
                 */
                TextView tvSlotCompletion = findViewById(R.id.tvSlotCompletion);
                // These texts use the intent values rather than anything in the response.
                tvSlotCompletion.setText(String.format("Your slot completion is %d%c", slotCompletion, '%'));

                TextView tvSlotCompletionDescription = findViewById(R.id.tvSlotCompletionDescription);
                tvSlotCompletionDescription.setText(String.format("You completed %d out of %d slots given to you", completed_slots, total_slots));

                TextView tvSlotFormulaNumerator = findViewById(R.id.tvSlotFormulaNumerator);
                TextView tvSlotFormulaDenominator = findViewById(R.id.tvSlotFormulaDenominator);
                TextView tvSlotCompletionPercent = findViewById(R.id.tvSlotCompletionPercent);

                tvSlotFormulaNumerator.setText(completed_slots.toString());
                tvSlotFormulaDenominator.setText(total_slots.toString());
                tvSlotCompletionPercent.setText(slotCompletion.toString() + "%");
                // Dismissed only after every view is filled, so the spinner covers the whole
                // update.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Only a cause whose class is exactly NoConnectivityException counts as "no
                // internet"; a subclass would fall into the server-error branch.
                if (error != null && error.getCause() != null &&
                        error.getCause().getClass() != null &&
                        error.getCause().getClass() == NoConnectivityException.class) {
                    showAlert("No Internet. Please turn on Mobile Data from settings.");
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG,
                            "No Internet detected in phone");
                } else {
                    // The leading space keeps the body apart from the error message in the logged
                    // text.
                    String response_body = "";
                    if (error != null && error.getMessage() != null) {
                        if (error.getResponse() != null && error.getResponse().getBody() != null) {
                            // Casts the body to TypedByteArray and turns its bytes into a String
                            // with the platform default charset.
                            response_body = " " + new String(((TypedByteArray) error.getResponse()
                                    .getBody()).getBytes());
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG,
                                    "Server error occured: " + error.getMessage() + response_body);
                        } else {
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG,
                                    "Server error occured: " + error.getMessage());
                        }
                    } else { // no error or no error message
                        AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG,
                                "Server error occured: unknown");
                    }
                    // Every failure other than lost connectivity ends with this same alert,
                    // whatever was logged.
                    showAlert("Error Happened. Please contact SyvoVo Office.");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through the same path as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish() so that the right-slide animation replaces the default exit
        // animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    /**
     * The OK button only closes the dialog; the screen stays open.
     */
    private void showAlert(String text) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the dialog just closes
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
