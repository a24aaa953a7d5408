/*
 * Dashboard of a phlebotomist's current-month figures. onCreate shows a blocking progress dialog,
 * starts the details fetch and wires each tile to its screen. The success callback fills the
 * rating, petrol cost, slot completion, fines and incentive views and stores three slot counts in
 * static fields, which the slot and rating tiles later pass to IncentiveAmountsActivity. The
 * failure callback goes through failureCase, which records an analytics event and shows an alert;
 * either callback closes the progress dialog.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.PhlebotomistDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PhlebotomistDetailsActivity extends AppCompatActivity {
    private static final String TAG = PhlebotomistDetailsActivity.class.getCanonicalName();

    private static final int DEPOSIT_REQUEST_CODE = 104;
    /**
     * Request code given to the video-upload screen, which is started for a result.
     */
    private static final int VIDEO_UPLOAD_REQUEST_CODE = 105;

    private ProgressDialog mProgressDialog;
    /**
     * Static, so the values outlive this activity and are shared by every instance; until a fetch
     * succeeds the tiles pass 0 (the int default) or the numbers from an earlier fetch.
     */
    private static int completedSlots, totalSlots, slotCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phlebotomist_details);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Your Current Data...");
        mProgressDialog.show();

        // The fetch is asynchronous, so the tiles are wired at once and can be tapped before the
        // counts arrive.
        getPhlebotomistReviews();
        setButtonClicks();
    }

    public void setButtonClicks() {
        LinearLayout collections = (LinearLayout) findViewById(R.id.ll_collections);
        LinearLayout payslips = (LinearLayout) findViewById(R.id.ll_payslips);
        LinearLayout recentFeedback = (LinearLayout) findViewById(R.id.ll_recentfeedback);
        LinearLayout videoUploaded = (LinearLayout) findViewById(R.id.ll_videouploaded);
        LinearLayout extraPetrolCost = (LinearLayout) findViewById(R.id.llExtraPetrol);
        LinearLayout extraSlotsCompleted = (LinearLayout) findViewById(R.id.llSlotsCompleted);
        LinearLayout fines = (LinearLayout) findViewById(R.id.llFines);
        LinearLayout rating = (LinearLayout) findViewById(R.id.llRating);

        // The fines and video tiles are not set clickable here; setOnClickListener below makes a
        // view clickable anyway.
        collections.setClickable(true);
        recentFeedback.setClickable(true);
        extraPetrolCost.setClickable(true);
        extraSlotsCompleted.setClickable(true);
        rating.setClickable(true);
        payslips.setClickable(true);

        collections.setOnClickListener(v -> {
            Intent collectionsIntent = new Intent(PhlebotomistDetailsActivity.this, CollectionAndDepositActivity.class);
            startActivity(collectionsIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        videoUploaded.setOnClickListener(v -> {
            Intent videoUploadIntent = new Intent(PhlebotomistDetailsActivity.this, VideoUploadProgressActivity.class);
            // Started for a result under VIDEO_UPLOAD_REQUEST_CODE, unlike the other tiles.
            startActivityForResult(videoUploadIntent, VIDEO_UPLOAD_REQUEST_CODE);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        recentFeedback.setOnClickListener(v -> {
            Intent reviewsIntent = new Intent(PhlebotomistDetailsActivity.this, DrcFragmentActivity.class);
            // DrcFragmentActivity serves both the reviews and petrol-cost tiles; only the value
            // stored under the fragment_type key differs between them.
            reviewsIntent.putExtra(getResources().getString(R.string.fragment_type),
                    getResources().getString(R.string.fragment_type_reviews));
            startActivity(reviewsIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        extraPetrolCost.setOnClickListener(v -> {
            Intent extraPetrolCostIntent = new Intent(PhlebotomistDetailsActivity.this, DrcFragmentActivity.class);
            extraPetrolCostIntent.putExtra(getResources().getString(R.string.fragment_type),
                    getResources().getString(R.string.fragment_type_extra_petrol_cost));
            startActivity(extraPetrolCostIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        extraSlotsCompleted.setOnClickListener(v -> {
            Intent extraSlotsCompletedIntent = new Intent(PhlebotomistDetailsActivity.this, IncentiveAmountsActivity.class);
            // The slots tile and the rating tile send the same three extras to the same activity.
            extraSlotsCompletedIntent.putExtra("completed_slots", completedSlots);
            extraSlotsCompletedIntent.putExtra("total_slots", totalSlots);
            extraSlotsCompletedIntent.putExtra("slotCompletion", slotCompletion);
            startActivity(extraSlotsCompletedIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        payslips.setOnClickListener(v -> {
            Intent payslipsIntent = new Intent(PhlebotomistDetailsActivity.this, PayslipsActivity.class);
            startActivity(payslipsIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        fines.setOnClickListener(v -> {
            Intent finesIntent = new Intent(PhlebotomistDetailsActivity.this, FinesActivity.class);
            startActivity(finesIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });

        rating.setOnClickListener(v -> {
            Intent ratingIntent = new Intent(PhlebotomistDetailsActivity.this, IncentiveAmountsActivity.class);
            ratingIntent.putExtra("completed_slots", completedSlots);
            ratingIntent.putExtra("total_slots", totalSlots);
            ratingIntent.putExtra("slotCompletion", slotCompletion);
            startActivity(ratingIntent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            // Unlike the other tiles, the rating tile also closes this screen, so going back from
            // the incentive screen does not land here.
            finish();
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_phlebotomist_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A fetch still running leaves no window behind; its callbacks find the dialog closed.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-right animation replaces the default exit animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    public void getPhlebotomistReviews() {
        // Retrofit delivers these callbacks on the main thread, so they update this activity's
        // views and dialog directly.
        SyvoVoApi.getRestAdapter(getApplicationContext())
                .create(SyvoVoApi.PhlebotomistDetailsService.class)
                .getPhlebotomistDetails(new Callback<PhlebotomistDetails>() {
                    @Override
                    public void success(PhlebotomistDetails phlebotomistDetails, Response response) {
                        // Cast to a raw Map only so its contents can be logged; nothing else reads
                        // it.
                        Map phleboReviewsPercent = (Map) phlebotomistDetails.getPhleboReviewsPercent();
                        Log.i(TAG, String.valueOf(phleboReviewsPercent));

                        ActionBar actionbar = getSupportActionBar();
                        if (actionbar != null) {
                            actionbar.setTitle(phlebotomistDetails.getPhlebotomistName());
                        }

                        Calendar cal = Calendar.getInstance();
                        // Month name in English from the device clock, e.g. March, which the line
                        // below turns into RATING - MARCH.
                        String currentMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(cal.getTime());
                        TextView mCurrentMonth = (TextView) findViewById(R.id.tvCurrentMonth);
                        TextView mCurrentMonthRating = (TextView) findViewById(R.id.tvCurrentMonthRating);
                        TextView mCurrentMonthPetrolCost = (TextView) findViewById(R.id.tvCurrentMonthPetrolCost);
                        TextView mCurrentMonthSlotsCompleted = (TextView) findViewById(R.id.tvCurrentMonthSlotsCompleted);
                        TextView mFines = (TextView) findViewById(R.id.tvCurrentMonthFines);
                        TextView mRatingIncentive = (TextView) findViewById(R.id.tvRatingIncentive);
                        TextView mSlotsIncentive = (TextView) findViewById(R.id.tvSlotsIncentive);

                        LinearLayout mfinesLayout = (LinearLayout) findViewById(R.id.llFines);

                        mCurrentMonth.setText(String.format("Rating - %s", currentMonth).toUpperCase(Locale.ENGLISH));
                        mCurrentMonthRating.setText(phlebotomistDetails.getCurrentMonthAvgRating());
                        // Shown with %d, e.g. 250 becomes ₹250; the fines text below uses the same
                        // form.
                        mCurrentMonthPetrolCost.setText(String.format("₹%d", phlebotomistDetails.getTotalExtraPetrolCost()));
                        // %c with '%' appends a literal percent sign, e.g. 85 becomes 85%; the
                        // same total is stored as slotCompletion below.
                        mCurrentMonthSlotsCompleted.setText(String.format("%d%c", phlebotomistDetails.getTotalCompletedSlots(), '%'));
                        mFines.setText(String.format("₹%d", phlebotomistDetails.getTotalFines()));
                        // With no fines the arrow hint is hidden, though the tile's click handler
                        // stays attached.
                        if(phlebotomistDetails.getTotalFines() == 0){
                            ImageView goFinesDetail = (ImageView) findViewById(R.id.ivRigitArrow);
                            goFinesDetail.setVisibility(View.GONE);
                        }
                        mRatingIncentive.setText(String.format("Incentive: +₹ %d", phlebotomistDetails.getRatingIncentive()));
                        mSlotsIncentive.setText(String.format("Incentive: +₹ %d", phlebotomistDetails.getSlotCompletionIncentive()));

                        // The fines tile is only ever made visible here, never hidden; its
                        // starting visibility comes from the layout.
                        if (phlebotomistDetails.getShowPhlebotomistFines()) {
                            mfinesLayout.setVisibility(View.VISIBLE);
                        }

                        // Stored in the static fields that the slot and rating tile handlers read.
                        completedSlots = phlebotomistDetails.getCompletedSlots();
                        totalSlots = phlebotomistDetails.getTotalSlots();
                        slotCompletion = phlebotomistDetails.getTotalCompletedSlots();

                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        failureCase(e);
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void failureCase(RetrofitError e) {
        Context context = getApplicationContext();
        // Matches only when the cause's class is exactly NoConnectivityException; a subclass would
        // fall through to the server-error branch.
        if (e != null && e.getCause() != null && e.getCause().getClass() != null
                && e.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");

        } else {
            // The logged event carries the message plus the response body, the message alone, or
            // "unknown" when there is no message.
            if (e != null && e.getMessage() != null) {
                if (e.getResponse() != null && e.getResponse().getBody() != null) {
                    // The raw response body is decoded with the platform's default charset; the
                    // leading space separates it from the exception message.
                    String message = " " + (new String(((TypedByteArray) e.getResponse().getBody()).getBytes()));
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + e.getMessage() + message);
                } else {
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + e.getMessage());
                }
            } else {
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: unknown");
            }
            // Every failure other than lost connectivity shows this same alert, whatever was
            // logged.
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

    private void showAlert(String message) {
        // Built on the activity, not the application context, because a dialog needs an activity
        // window; a screen already destroyed has none, so nothing is shown.
        if (isDestroyed()) return;
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The empty handler still gives the dialog an OK button, and the dialog closes
                    // itself when it is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
