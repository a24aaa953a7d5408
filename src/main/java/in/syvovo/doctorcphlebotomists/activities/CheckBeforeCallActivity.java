/*
 * Shows the details of one worklist appointment, read from the "worklist" intent extra, and lets
 * the user call the customer. The call runs in steps: a confirmation dialog, then an asynchronous
 * server lookup of the customer number by slot ID, then AfterTheCallActivity started for result
 * and a phone call placed. When that screen returns RESULT_OK, this activity passes RESULT_OK back
 * to its own caller and closes. Back and the up button return RESULT_CANCELED instead.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PeopleTestInfoAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckBeforeCallActivity extends AppCompatActivity {

	private static final String TAG = CheckBeforeCallActivity.class.getCanonicalName();
	/**
	 * Same object as this, kept in a field so the anonymous listeners and the list adapter can use
	 * it.
	 */
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_before_call);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setTitle("Check Before Call");
		}
		// May be null, in which case every view keeps its layout defaults and no analytics event
		// is logged.
		final WorklistItem worklistItem = getIntent().getParcelableExtra("worklist");
		TextView slotTimeText = (TextView) findViewById(R.id.twSlotTime);
		TextView slotMeridiamText = (TextView) findViewById(R.id.twSlotMeridiam);
		TextView slotAreaText = (TextView) findViewById(R.id.twSlotArea);
		TextView slotCustomerNameView = (TextView) findViewById(R.id.twSlotCustomerName);
		TextView slotAddressView = (TextView) findViewById(R.id.twSlotAddress);
		TextView slotLandmarkView = (TextView) findViewById(R.id.twSlotLandmark);
		LinearLayout slotDirectionsView = (LinearLayout) findViewById(R.id.twDirectionsAvailable);
		LinearLayout bonusView = (LinearLayout) findViewById(R.id.llPetrolBonus);
		TextView slotBookingTypeText = (TextView) findViewById(R.id.tvSlotBookingType);
		ImageView bookingTypeIcon = (ImageView) findViewById(R.id.tvWorklistBookingTypeIcon);


		if (worklistItem != null) {
			// Expects at least one space, for example "10:30 AM" gives "10:30" and "AM"; a value
			// with no space would make time[1] throw ArrayIndexOutOfBoundsException.
			String[] time = worklistItem.getAppointmentDatetime().split(" ");
			slotTimeText.setText(time[0]);
			slotMeridiamText.setText(time[1]);
			slotAreaText.setText(worklistItem.getAreaName());
			slotCustomerNameView.setText(worklistItem.getCustomerName());
			// Newlines become spaces, so a multi-line postal address shows as one running line.
			slotAddressView.setText(worklistItem.getPostalAddress().replace('\n', ' '));
			if (slotLandmarkView != null) {
				// The landmark row is shown only for a non-null, non-empty value that is not the
				// literal "None"; otherwise it keeps the layout's visibility.
				if (worklistItem.getDirectionsFromLandmark() != null && !worklistItem.getDirectionsFromLandmark().isEmpty() && !worklistItem.getDirectionsFromLandmark().equals("None")) {
					slotLandmarkView.setVisibility(View.VISIBLE);
					slotLandmarkView.setText("Landmark: " + worklistItem.getDirectionsFromLandmark());
				}
			}
			if (slotDirectionsView != null) {
				// The directions indicator needs both coordinates; one alone is not enough.
				if (worklistItem.getLatitude() != null && worklistItem.getLongitude() != null) {
					slotDirectionsView.setVisibility(View.VISIBLE);
				}
			}

			// The bonus row appears only when the text is non-null and non-empty.
			if (bonusView != null && worklistItem.getBonusText() != null) {
				if (!worklistItem.getBonusText().equals("")) {
					TextView bonusText = (TextView) bonusView.findViewById(R.id.bonusText);
					bonusText.setText(String.format("%s", worklistItem.getBonusText()));
					bonusView.setVisibility(View.VISIBLE);
				}
			}

			if (slotBookingTypeText != null) {
				slotBookingTypeText.setText(worklistItem.getBookingType());
				// Only cancelled bookings change style: red text, normal typeface and a cross
				// icon. Other bookings keep the layout's styling.
				if (worklistItem.getCancelled()) {
					slotBookingTypeText.setTextColor(context.getResources().getColor(R.color.red_worklist_item));
					slotBookingTypeText.setTypeface(null, Typeface.NORMAL);
					bookingTypeIcon.setImageResource(R.drawable.icon_cross);
				}
			}
			Log.i(TAG, String.valueOf(worklistItem));
			ListView peopleTestInfoList = (ListView) findViewById(R.id.peopleTestInfoList);
			// One row per order in the item's orders list, each inflated from person_test_info.
			peopleTestInfoList.setAdapter(new PeopleTestInfoAdapter(context, R.layout.person_test_info, worklistItem.getOrders()));


			Button btCallCustomer = (Button) findViewById(R.id.bCallCustomer);

			btCallCustomer.setOnClickListener(new View.OnClickListener() {
				                                  @Override
				                                  public void onClick(View v) {
					                                  // The button does not dial directly; it opens a
					                                  // Yes/No confirmation first.
					                                  ShowConfirmation(worklistItem, "Call Customer", "Are you sure you want to call the customer?");
				                                  }
			                                  }
			);
			final Button btIncomingCall = (Button) findViewById(R.id.bIncomingCallCustomer);
			// When the flag is set, this button skips the number lookup and dialling and goes
			// straight to the after-call screen, with the same request code 1005 as the dial path.
			if(worklistItem.getShowIncomingCallStatus()){
				btIncomingCall.setVisibility(View.VISIBLE);
				btIncomingCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent afterTheCallIntent = new Intent(CheckBeforeCallActivity.this, AfterTheCallActivity.class);
						afterTheCallIntent.putExtra("worklist", worklistItem);
						startActivityForResult(afterTheCallIntent,1005);
						overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					}
				});
			}
		}


		if (worklistItem != null) {
			Map<String, String> eventParams = new HashMap<>();
			// getSlotId().toString() needs a non-null slot ID.
			eventParams.put("Slot ID", worklistItem.getSlotId().toString());
			FlurryAgent.logEvent("Check Before Call Activity: View", eventParams);
		}
	}

	/**
	 * Builds a two-button dialog. The yes label sits on the negative button and starts the lookup;
	 * the no label sits on the positive button and only dismisses.
	 */
	private void ShowConfirmation(final WorklistItem worklistItem, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				final ProgressDialog mProgressDialog = new ProgressDialog(CheckBeforeCallActivity.this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setIndeterminate(true);
				// Touching outside does not dismiss the spinner, so it stays until a callback
				// hides it.
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setMessage("Please wait...");
				mProgressDialog.show();
				// Asynchronous request. Exactly one of success or failure runs later with the
				// number or the error.
				SyvoVoApi.getRestAdapter(CheckBeforeCallActivity.this).create(SyvoVoApi.CustomerService.class)
						.getCustomerNumber(worklistItem.getSlotId(), new Callback<String>() {
							@Override
							public void success(String customerNumber, Response response) {
								mProgressDialog.hide();
								Map<String, String> eventParams = new HashMap<>();
								eventParams.put("Slot ID", worklistItem.getSlotId().toString());
								FlurryAgent.logEvent("Check Before Call Activity: Click on call button",eventParams);
								// The after-call screen is started for result before the dial
								// intent, so its result later reaches onActivityResult here.
								Intent afterTheCallIntent = new Intent(CheckBeforeCallActivity.this, AfterTheCallActivity.class);
								afterTheCallIntent.putExtra("worklist", worklistItem);
								startActivityForResult(afterTheCallIntent,1005);
								overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
								// ACTION_CALL places the call without a dialer confirmation step
								// and needs the CALL_PHONE permission at run time.
								Intent callIntent = new Intent(Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:" + customerNumber));
								callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(callIntent);
							}

							@Override
							public void failure(RetrofitError error) {
								// On failure the user gets an OK-only alert and stays here, so
								// they can press the call button again to retry.
								mProgressDialog.hide();
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CheckBeforeCallActivity.this);
								alertDialogBuilder.setTitle("Failure");
								alertDialogBuilder.setMessage("Failed to get Customer Number. Please try again");
								alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							}
						});
			}
		});
		builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child returning RESULT_OK closes this screen
		// with RESULT_OK. Other results leave it open.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK, new Intent());
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's up button behaves exactly like back.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The caller receives RESULT_CANCELED with an empty intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}
}
