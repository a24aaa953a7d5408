/*
 * Shows one worklist slot after a call to the customer and records what happened on that call.
 * onCreate reads the WorklistItem from the "worklist" extra and fills the slot card. It then wires
 * Save, which sends the chosen option to the slot service, and Redial, which fetches the
 * customer's number and dials it. Three options end with a confirmation dialog. Every other option
 * opens AfterCallCancelOrderActivity, and a RESULT_OK coming back from it hands this item back to
 * the caller. The activity finishes only through onSuccess, because back presses are turned into a
 * reminder dialog.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.GenericResult;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AfterTheCallActivity extends AppCompatActivity {

    private static final String TAG = CheckBeforeCallActivity.class.getName();
    /**
     * Set once in onCreate from the intent. It is read later by the save callback, by the redial
     * dialog and by onSuccess, which returns it as the "worklistitem" result extra.
     */
    WorklistItem worklistItem;
    /**
     * The activity itself, kept in a field so that anonymous listeners and callbacks can build
     * dialogs and intents, where "this" would mean the listener.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_the_call);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("After the Call");
        }
        
        Intent intent = getIntent();
        // If the extra is missing this is null, and the whole card-filling block below is skipped.
        worklistItem = intent.getParcelableExtra("worklist");

        TextView slotTimeTW = findViewById(R.id.twSlotTime);
        TextView slotMeridiamTW = findViewById(R.id.twSlotMeridiam);
        TextView slotAreaTW = findViewById(R.id.twSlotArea);
        TextView slotCustomerNameTW = findViewById(R.id.twSlotCustomerName);
        TextView slotAddressTW = findViewById(R.id.twSlotAddress);
        TextView slotLandmarkTW = findViewById(R.id.twSlotLandmark);
        LinearLayout directionsAvailableTW = findViewById(R.id.twDirectionsAvailable);
        LinearLayout petrolBonusLayout = findViewById(R.id.llPetrolBonus);
        TextView slotBookingTypeTW = findViewById(R.id.tvSlotBookingType);

        ImageView bookingTypeIcon = findViewById(R.id.tvWorklistBookingTypeIcon);

        if(worklistItem != null){
            // Expects at least two space-separated parts: the first is shown as the time and the
            // second as the meridiem, so "10:30 AM" gives "10:30" and "AM".
            String[] arrSlots = worklistItem.getAppointmentDatetime().split(" ");
            slotTimeTW.setText(arrSlots[0]);
            slotMeridiamTW.setText(arrSlots[1]);
            slotAreaTW.setText(worklistItem.getAreaName());
            slotCustomerNameTW.setText(worklistItem.getCustomerName());
            // Newlines become spaces so a multi-line postal address shows as one line.
            slotAddressTW.setText(worklistItem.getPostalAddress().replace('\n', ' '));

            // The landmark row is shown only for a non-empty value that is not the literal "None";
            // otherwise it keeps the visibility set in the layout.
            if(slotLandmarkTW != null
                    && worklistItem.getDirectionsFromLandmark() != null
                    && !worklistItem.getDirectionsFromLandmark().isEmpty()
                    && !worklistItem.getDirectionsFromLandmark().equals("None")){
                slotLandmarkTW.setVisibility(View.VISIBLE);
                slotLandmarkTW.setText("Landmark: " + worklistItem.getDirectionsFromLandmark());
            }

            // The directions row needs both coordinates; if either one is null it stays as laid
            // out.
            if(directionsAvailableTW != null
                    && worklistItem.getLatitude() != null
                    && worklistItem.getLongitude() != null) {
                directionsAvailableTW.setVisibility(View.VISIBLE);
            }

            if (petrolBonusLayout != null
                    && worklistItem.getBonusText() != null
                    && !worklistItem.getBonusText().equals("")) {
                TextView bonusTW = petrolBonusLayout.findViewById(R.id.bonusText);
                bonusTW.setText(String.format("%s", worklistItem.getBonusText()));
                petrolBonusLayout.setVisibility(View.VISIBLE);
            }

            if (slotBookingTypeTW != null) {
                slotBookingTypeTW.setText(worklistItem.getBookingType());

                // A cancelled slot gets red, non-bold booking-type text and a cross icon in place
                // of the layout's default icon.
                if(worklistItem.getCancelled()) {
                    slotBookingTypeTW.setTextColor(
                            context.getResources().getColor(R.color.red_worklist_item));
                    slotBookingTypeTW.setTypeface(null, Typeface.NORMAL);
                    bookingTypeIcon.setImageResource(R.drawable.icon_cross);
                }
            }
        }

        final Button bSave = findViewById(R.id.bSaveAfterCallEvent);
        final Button bRedial = findViewById(R.id.bRedial);
        final RadioGroup rgWhatHappenedOnCallOptions = findViewById(R.id.rgWhatHappenedOnCallOptions);

        bSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when no button is checked, so Save does nothing beyond the
                // alert until an option is picked.
                Integer selectedId = rgWhatHappenedOnCallOptions.getCheckedRadioButtonId();

                if (selectedId == -1) {
                    showAlert(null, "Please select atleast one option.", false);
                    return;
                }

                // The visible label of the chosen button is both the value sent to the server and
                // the key for the branches below. Changing a label in the string resources
                // therefore changes what is stored and which branch runs.
                RadioButton radioButton = findViewById(selectedId);
                final CharSequence selectedText = radioButton.getText();

                // Cannot be dismissed by touching outside; both the success and failure callbacks
                // dismiss it before showing anything else.
                final ProgressDialog mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage("Updating...Please wait.");

                mProgressDialog.show();

                final Map<String, String> viewParams = new HashMap<>();
                viewParams.put("Slot ID", worklistItem.getSlotId().toString());
                FlurryAgent.logEvent("Click on save in After the Call Activity", viewParams);

                SyvoVoApi.SlotService slotService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.SlotService.class);
                // The call is asynchronous; the dialog stays up until one of the two callbacks
                // runs.
                slotService.updateCallEvent(worklistItem.getSlotId(), selectedText.toString(), new Callback<GenericResult>() {
                    @Override
                    public void success(GenericResult genericResult, Response response) {
                        mProgressDialog.dismiss();
                        // When the server reports failure, its own message is shown and the user
                        // stays on this screen to try again.
                        if (!genericResult.getSuccess()) {
                            showAlert(null, genericResult.getMessage(), false);
                            FlurryAgent.logEvent("After the Call Activity: Server Error ", viewParams);
                        } else if (selectedText.toString().equals(getResources().getString(R.string.asked_to_come_home_tomorrow))
                                || selectedText.toString().equals(getResources().getString(R.string.did_not_pick_up_phone_is_not_reachable))
                                || selectedText.toString().equals(getResources().getString(R.string.customer_asked_to_call_back))) {
                            // Passing true makes the alert's OK button call onSuccess, so these
                            // three outcomes close the screen with RESULT_OK.
                            showAlert("Saved", "Your response has been saved", true);
                            FlurryAgent.logEvent("After the Call Activity: Successfully saved ", viewParams);
                        } else {
                            // Only the asked_to_cancel_order label sets this to true; every other
                            // label not matched above also reaches the cancel-order screen, but
                            // with false.
                            Boolean isCancellation = selectedText.toString().equals(getResources().getString(R.string.asked_to_cancel_order));
                            List<Order> orders = worklistItem.getOrders();
                            List<Order> cancelledOrders = new ArrayList<>();
                            for (Order order : orders) {
                                // Only orders whose status id equals 10 are passed on. The list
                                // may be empty, and it is an ArrayList, so the cast below holds.
                                if (order.getStatusId() == 10) {
                                    cancelledOrders.add(order);
                                }
                            }
                            Intent i = new Intent(context, AfterCallCancelOrderActivity.class);
                            i.putParcelableArrayListExtra("orders", (ArrayList<? extends Parcelable>) cancelledOrders);
                            i.putExtra("worklistitem", worklistItem);
                            i.putExtra("is_cancellation", isCancellation);
                            // Request code 1006 is not checked in onActivityResult; any RESULT_OK
                            // from the started screen finishes this one.
                            startActivityForResult(i, 1006);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            FlurryAgent.logEvent("After the Call Activity: Redirected to Cancel Order activity", viewParams);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        // A NoConnectivityException cause gets its own alert and is not logged as
                        // a server error.
                        if (error!= null && error.getCause() != null
                                && error.getCause().getClass() != null
                                && error.getCause().getClass()== NoConnectivityException.class) {
                            showAlert(null, "No Internet. Please turn on Mobile Data from settings.", false);
                        } else {
                            if (error != null && error.getMessage() != null) {
                                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                                    // Assumes the error body is a TypedByteArray; its bytes are
                                    // appended after a space to the logged message.
                                    String body = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                                    AnalyticsEvent.add(context,EventType.OTHERS.toString(),
                                            TAG,"Server error occured: "+error.getMessage()+body);
                                } else {
                                    AnalyticsEvent.add(context,EventType.OTHERS.toString(),
                                            TAG,"Server error occured: "+error.getMessage());
                                }
                            } else {
                                AnalyticsEvent.add(context,EventType.OTHERS.toString(),
                                        TAG,"Server error occured: unknown");
                            }
                            // Every failure that is not a connectivity failure is logged with as
                            // much detail as is available, then shows one generic alert that does
                            // not close the screen.
                            showAlert(null, "Error Happened. Please contact SyvoVo Office.", false);
                        }
                    }
                });
            }
        });

        bRedial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing happens only after the user confirms, inside ShowConfirmation.
                ShowConfirmation(worklistItem, "Call Customer", "Are you sure you want to call the customer?");
            }
        });

        // Logged once each time the screen is created, keyed by slot id.
        Map<String, String> viewParams = new HashMap<String, String>();
        viewParams.put("Slot ID", worklistItem.getSlotId().toString());
        FlurryAgent.logEvent("After the Call Activity: view", viewParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On confirmation, asks the customer service for the number that belongs to the slot id and
     * starts an ACTION_CALL intent for "tel:" plus that number. A failed lookup shows an alert and
     * nothing is dialed.
     */
    private void ShowConfirmation(final WorklistItem worklistItem, String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // The Yes label is attached to the negative button and No to the positive one; only the
        // Yes handler does any work.
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage("Please wait...");

                mProgressDialog.show();
                SyvoVoApi.CustomerService cService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.CustomerService.class);
                cService.getCustomerNumber(worklistItem.getSlotId(), new Callback<String>() {
                    @Override
                    public void success(String number, Response response) {
                        mProgressDialog.dismiss();

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + number));
                        // The call is started through the context with FLAG_ACTIVITY_NEW_TASK, so
                        // the dialer runs as its own task.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(callIntent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Failure");
                        builder.setMessage("Failed to get Customer Number. Please try again");
                        // The OK handler is empty; the dialog simply closes and the user can press
                        // Redial again.
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog d = builder.create();
                        d.show();
                    }
                });
            }
        });
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }

        });

        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Returns the worklist item to the caller as RESULT_OK and closes with a slide-right
     * transition; this is the only place the activity calls finish.
     */
    private void onSuccess() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("worklistitem", worklistItem);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with RESULT_OK closes this screen too; other results leave the user
        // here to pick an option again.
        if (resultCode == Activity.RESULT_OK)
            onSuccess();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back and the Up button (which routes here) never leave the
        // screen; only a successful save does.
        showAlert("Select an option", "You have not selected an option. Please select " +
                "an option and click on SAVE.", false);
    }

    /**
     * A null title becomes "Alert". When success is true, pressing OK calls onSuccess, which
     * returns to the caller; otherwise OK only closes the dialog.
     */
    private void showAlert(String title, String message, final boolean success) {
        if (title == null) {
            title = "Alert";
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(success)
                            onSuccess();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
