/*
 * Shows one phlebotomist visit slot (a WorklistItem read from the "worklist" extra) and drives it
 * through begin trip, check in, check out and completed, plus adding or removing a doctor
 * consultation, reporting an issue, navigating to the customer and opening child screens.
 * setOrderDetails is the single redraw point: every server reply and every child result replaces
 * or edits the worklistItem field and then calls it, and it rebinds click listeners and row
 * visibility from that item's flags. Device coordinates come from getLocation in onCreate and
 * later onLocationChanged, and are sent with each trip event. onBackPressed and the postpone,
 * cancel and PPBS results hand the current slot back to the caller before finishing.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.OrderAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;
import in.syvovo.doctorcphlebotomists.operations.ActivityRequestCodes;
import in.syvovo.doctorcphlebotomists.operations.ResultCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import services.FloatingIcon;

public class OrderDetailsActivity extends Activity implements LocationListener {
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 20 * 1; // 20 seconds

    /**
     * The slot being shown; every redraw, server call and returned result reads or replaces this
     * one object.
     */
    private WorklistItem worklistItem;
    /**
     * Spinner shared by trip, check-in, check-out and issue reporting; onCreate builds it, and
     * only click handlers and callbacks use it.
     */
    private ProgressDialog progressDialog;
    private final String TAG = OrderDetailsActivity.class.getName();
    final Context context = this;
    /**
     * The report-issue dialog, rebuilt by each ShowReportIssue call and closed by dismissDialogs.
     */
    Dialog dialog;
    /**
     * Device latitude and longitude, updated by getLocation and onLocationChanged and sent with
     * each trip event; as double fields they stay 0.0 until a fix arrives.
     */
    public double lat;
    public double lng;
    Location location;
    MenuItem postponeSlot;
    LocationManager locationManager;
    private TextView tvAddDoctorsConsultation;

    private TextView tvRemoveDoctorsConsultation;

    /**
     * Kept so that a successful issue report can hide the report item without rebuilding the menu.
     */
    private Menu mOptionsMenu;
    /**
     * Both consultation listeners read this field when clicked, so they share whichever instance
     * setup created last; each redraw that shows the consultation buttons replaces it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Filled by the report dialog's confirm handler just before reportAnIssue sends them.
     */
    private String mIssueDescription;
    private String mIssue;

    /**
     * Copy of the slot id from the item last drawn by setOrderDetails.
     */
    private Integer slotId;
    /**
     * Row inside the list footer; it is inflated once, so later redraws keep toggling the first
     * instance.
     */
    private LinearLayout llAddPerson;
    private View addPersonView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_details, menu);
        mOptionsMenu = menu;

        MenuItem reportAnIssueMenuItem = menu.findItem(R.id.action_report);

        // Once an issue is reported for the slot, the report item stays hidden whenever the menu
        // is rebuilt.
        if(worklistItem.getReportedAnIssue())
            reportAnIssueMenuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The search, report and postpone items do nothing unless the slot id is non-null and
     * positive; they still return true, so the event counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                if (worklistItem.getSlotId() != null && worklistItem.getSlotId() > 0) {
                    Intent searchTestIntent = new Intent(context, SearchTestsActivity.class);
                    searchTestIntent.putExtra("slot_id",worklistItem.getSlotId());
                    startActivity(searchTestIntent);
                    this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
                return true;
            case R.id.action_report:
                if (worklistItem.getSlotId() != null && worklistItem.getSlotId() > 0) {
                    ShowReportIssue();
                }
                return true;
            case R.id.postpone:
                if (worklistItem.getSlotId() != null && worklistItem.getSlotId() > 0) {
                    Intent postponeIntent = new Intent(context, PostponeRequestActivity.class);
                    // The orders go in a fresh ArrayList, since putParcelableArrayListExtra takes
                    // an ArrayList; the result comes back through onActivityResult under
                    // POSTPONE_SLOT.
                    postponeIntent.putParcelableArrayListExtra("orders", new ArrayList<>(worklistItem.getOrders()));
                    postponeIntent.putExtra("slot_id", (int) worklistItem.getSlotId());
                    postponeIntent.putExtra("lat", lat);
                    postponeIntent.putExtra("lng", lng);
                    startActivityForResult(postponeIntent, ActivityRequestCodes.POSTPONE_SLOT);
                    this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
                return true;
            case R.id.navigate:
                // These locals shadow the lat and lng fields: navigation uses the customer's saved
                // coordinates, not the device's.
                Double lat = worklistItem.getLatitude();
                Double lng = worklistItem.getLongitude();
                if (lat != null && lng != null) {
                    // On API 23 and up, the floating icon service needs overlay permission first.
                    // Request 1009 comes back through onActivityResult, which repeats the
                    // navigation launch once permission is granted. Below API 23 no permission is
                    // needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                        Intent permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(permission, 1009);
                    } else {
                        startService(new Intent(OrderDetailsActivity.this, FloatingIcon.class));
                        // For latitude 12.5 and longitude 77.25 this builds
                        // "google.navigation:q=12.5,77.25", which the maps package opens as
                        // turn-by-turn navigation.
                        String q = "google.navigation:q=" + lat.toString() + "," + lng.toString();
                        Uri gmmIntentUri = Uri.parse(q);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                } else {
                    showAlert("No location found for the customer");
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // The location manager must exist before getLocation registers for updates, and onDestroy
        // later uses it to remove them.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.getLocation();

        // The slot must be read before the menu is built, because onCreateOptionsMenu checks its
        // reported flag.
        worklistItem = getIntent().getParcelableExtra("worklist");
        tvAddDoctorsConsultation = (TextView) findViewById(R.id.addSyvovoConsultationTextView);
        tvRemoveDoctorsConsultation = (TextView) findViewById(R.id.removeSyvovoConsultationTextView);

        // The consultation text views are looked up first because setOrderDetails toggles them and
        // attaches their listeners.
        setOrderDetails(worklistItem);
        setPotentialStayHealthyClickListener(worklistItem);

        // Built after the first redraw; that is enough because only click handlers and network
        // callbacks show it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }

    /**
     * A tap opens a priced confirmation, and only Yes sends the request. Retrofit delivers the
     * callbacks on the main thread on Android, so they can update views directly.
     */
    private void setAddDoctorsConsultationClickListener(final TextView tvAddDoctorsConsultation) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        final RestAdapter restAdapter = SyvoVoApi.getRestAdapter(this);
        tvAddDoctorsConsultation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.setMessage("Adding Doctor Consultation...");
                final SyvoVoApi.DoctorConsultationService consultationService = restAdapter.create(SyvoVoApi.DoctorConsultationService.class);

                ShowConfirmation("Add Doctor Consultation at Rs 99", "Are you sure you want to add a doctor consultation at Rs 99 ?"
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressDialog.show();

                                // The server answers with the whole updated slot, which replaces
                                // the field, so the amount and button states come from the server,
                                // not from local edits.
                                consultationService.addDoctorConsultation(true, worklistItem.getSlotId(), new Callback<WorklistItem>() {
                                    @Override
                                    public void success(WorklistItem worklistItemResponse, Response response) {
                                        worklistItem = worklistItemResponse;
                                        mProgressDialog.dismiss();

                                        setOrderDetails(worklistItem);
                                        showAlert("Added Doctor Consultation Successfully");
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        mProgressDialog.dismiss();
                                        showAlert("Failed to add consultation. Please try again.");
                                    }
                                });
                                // The confirmation closes as soon as the request is queued; the
                                // spinner stays until the callback runs.
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Mirror of the add flow: confirm, then send the remove request, then replace the slot with
     * the server's copy and redraw it.
     */
    private void setRemoveDoctorsConsultationClickListener(final TextView tvRemoveDoctorsConsultation) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        final RestAdapter restAdapter = SyvoVoApi.getRestAdapter(this);
        tvRemoveDoctorsConsultation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SyvoVoApi.DoctorConsultationService consultationService = restAdapter.create(SyvoVoApi.DoctorConsultationService.class);
                mProgressDialog.setMessage("Removing Doctor Consultation...");

                ShowConfirmation("Remove Doctor Consultation", "Are you sure you want to remove the doctor consultation ?"
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressDialog.show();

                                consultationService.removeDoctorConsultation(true, worklistItem.getSlotId(), new Callback<WorklistItem>() {
                                    @Override
                                    public void success(WorklistItem worklistItemResponse, Response response) {
                                        worklistItem = worklistItemResponse;
                                        mProgressDialog.dismiss();

                                        setOrderDetails(worklistItem);
                                        showAlert("Removed Doctor Consultation Successfully");
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        mProgressDialog.dismiss();
                                        showAlert("Failed to remove consultation. Please try again.");
                                    }
                                });
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * The listener keeps the slot passed in here, which onCreate takes from the intent, so the
     * customer token in the link comes from that item.
     */
    private void setPotentialStayHealthyClickListener(final WorklistItem worklistItem) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView stayHealthyIcon = (ImageView) findViewById(R.id.potentialStayHealthy);
        stayHealthyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Client settings are read on every tap, so a changed webview flag applies without
                // reopening the screen; a missing key counts as false.
                SharedPreferences clientSettings = getSharedPreferences(getString(R.string.client_settings), Context.MODE_MULTI_PROCESS);
                boolean useWebviewKey = clientSettings.getBoolean(getResources().getString(R.string.use_webview_for_coc_enroll_key), false);
                // The link is the base URL plus the enroll path, with the customer's random id as
                // token and the device id from default preferences, or an empty string if none is
                // stored.
                String cocEnrollUrl = context.getString(R.string.base_url) + "/coc-enroll/?targeting_group=phlebo_app&token=" +
                        worklistItem.getCustomerRandomId() + "&phlebo_device_id=" + sharedPrefs.getString("DEVICE_ID", "");
                // If the flag is true, the page opens in the in-app webview activity; otherwise it
                // goes to whatever app handles the URL through ACTION_VIEW.
                if(useWebviewKey) {
                    Intent intent = new Intent(getApplicationContext(), CircleOfCareEnrollActivity.class);
                    intent.putExtra("url", cocEnrollUrl);
                    startActivity(intent);
                    OrderDetailsActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cocEnrollUrl)));
                    OrderDetailsActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                }
            }
        });
    }

    private void setGetReceiptClickListener(LinearLayout ll_get_receipt) {

        ll_get_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this, PaymentReceiptActivity.class);
                // The outgoing key is "work_list", while the result is read back under "worklist".
                intent.putExtra("work_list", worklistItem);
                // This request is handled in onActivityResult, which expects the slot back under
                // "worklist".
                OrderDetailsActivity.this.startActivityForResult(intent, ActivityRequestCodes.PAYMENT_RECEIPT_REQUEST_CODE);
                OrderDetailsActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }

    /**
     * Yes runs checkIn; No has an empty handler because AlertDialog buttons close the dialog on
     * their own.
     */
    private void setBtnCheckInClickListener(Button btnCheckIn) {
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowConfirmation("CheckIn Confirmation", "Are you sure you want to check in?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkIn();
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
    }

    /**
     * Same confirm pattern as check-in, running beginTrip on Yes.
     */
    private void setBtnBeginTripClickListener(Button btnBeginTrip) {
        btnBeginTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowConfirmation("Begin Trip Confirmation", "Are you sure you want to begin trip?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                beginTrip();
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
    }


    /**
     * Same confirm pattern, running checkOut on Yes.
     */
    private void setBtnCheckOutClickListener(Button btnCheckout) {
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowConfirmation("CheckOut Confirmation", "Are you sure you want to check out?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkOut();
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
    }

    private void setAddPersonClickListener(LinearLayout ll_add_person) {
        ll_add_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no positive slot id the tap is ignored; otherwise AddOrderActivity gets
                // both the id and the full slot.
                if (worklistItem.getSlotId() != null && worklistItem.getSlotId() > 0) {
                    Log.d("worklist", String.valueOf(worklistItem));
                    Intent intent = new Intent(OrderDetailsActivity.this, AddOrderActivity.class);
                    intent.putExtra("slot_id", worklistItem.getSlotId());
                    intent.putExtra("worklist", worklistItem);
                    // This request returns the updated slot under "worklist".
                    OrderDetailsActivity.this.startActivityForResult(intent, ActivityRequestCodes.ADD_ORDER_REQUEST_CODE);

                }
            }
        });
    }

    /**
     * Shared Yes/No dialog; the caller's listeners decide what each button does.
     */
    private void ShowConfirmation(String title, String message, DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, positive);
        builder.setNegativeButton(R.string.no, negative);

        AlertDialog alert = builder.create();
        alert.show();
        // Touches outside no longer close it, so the user must answer with a button or the back
        // key.
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * Each call builds a new dialog and stores it in the field, so dismissDialogs closes the
     * latest one.
     */
    private void ShowReportIssue() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.report_issue);
        dialog.setTitle("Report An Issue");
        final RadioGroup issueRadioGroup = (RadioGroup) dialog.findViewById(R.id.issue_radio_group);
        final EditText issueDescription = (EditText) dialog.findViewById(R.id.issue_description);
        final InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Choosing any issue clears the error that validation put on the first radio button, hides
        // the description field and closes the keyboard.
        issueRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) dialog.findViewById(checkedId);
                button.setFocusableInTouchMode(false);
                button.setError(null);
                issueDescription.setVisibility(View.GONE);
                keyboard.hideSoftInputFromWindow(issueDescription.getWindowToken(), 0);
            }
        });

        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot send a duplicate report; it is enabled
                // again only when validation fails.
                btnConfirm.setEnabled(false);
                RadioButton button;
                int selectedId = issueRadioGroup.getCheckedRadioButtonId();
                if (validateReportAnIssue(selectedId, dialog)) {
                    // With the first issue chosen, the description is cleared, so an empty string
                    // is sent for it.
                    if (selectedId == R.id.issue_radio_1) {
                        button = (RadioButton) dialog.findViewById(selectedId);
                        issueDescription.setText("");
                    } else
                        button = (RadioButton) dialog.findViewById(selectedId);
                    mIssue = button.getText().toString();
                    mIssueDescription = issueDescription.getText().toString();

                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Reporting. Please wait...");
                    progressDialog.show();

                    reportAnIssue(dialog);
                } else
                    btnConfirm.setEnabled(true);

            }
        });

        // Cancel also disables confirm so a tap while the dialog closes cannot send a report.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnConfirm.setEnabled(false);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * A checked id of -1, which RadioGroup returns when nothing is checked, fails; any other id
     * passes.
     */
    public boolean validateReportAnIssue(int selectedId, Dialog reportDialog) {
        RadioButton button = (RadioButton) reportDialog.findViewById(R.id.issue_radio_1);
        button.setError(null);
        if (selectedId == -1) {
            // Touch-mode focus is turned on just long enough for requestFocus to work, so the
            // error popup shows on the first radio button.
            button.setFocusableInTouchMode(true);
            button.requestFocus();
            button.setError("Please pick an issue");
            button.setFocusableInTouchMode(false);
            return false;
        }
        return true;
    }

    /**
     * Sends the issue text, description and slot id gathered by the confirm handler. Both outcomes
     * close the report dialog, so its disabled confirm button is never reused; the next report
     * builds a new dialog.
     */
    public void reportAnIssue(final Dialog reportDialog) {
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        SyvoVoApi.ReportAnIssueService service = restAdapter.create(SyvoVoApi.ReportAnIssueService.class);

        service.reportAnIssue(mIssue, mIssueDescription, worklistItem.getSlotId(), new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {

                // Hides the menu item now and marks the slot, so onCreateOptionsMenu keeps it
                // hidden after a rebuild and the flag reaches the caller with the returned slot.
                mOptionsMenu.findItem(R.id.action_report).setVisible(false);
                worklistItem.setReportedAnIssue(true);
                // hide keeps the shared spinner so the next operation can show it again.
                progressDialog.hide();
                reportDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {

                // Only the log line needs the error to carry a message; the spinner is hidden and
                // the alert shown either way.
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    }
                    progressDialog.hide();
                    String errorResponse = getErrorResponse(error);
                    showAlert(errorResponse);
                    reportDialog.dismiss();
                }

            }
        });
    }

    /**
     * Shows the spinner, then sends the current device coordinates with the slot id; if no fix has
     * arrived yet, both are 0.0.
     */
    public void beginTrip() {
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        SyvoVoApi.SynchronusEventService service = restAdapter.create(SyvoVoApi.SynchronusEventService.class);

        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Beginning Trip. Please wait...");
        progressDialog.show();

        service.beginTripEvent(lat, lng, worklistItem.getSlotId(), new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {

                // On success the flag change makes setOrderDetails swap the begin-trip row for the
                // check-in row.
                worklistItem.setHasBegunTrip(true);
                progressDialog.hide();
                setOrderDetails(worklistItem);

            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    }
                    progressDialog.hide();
                    String errorResponse = getErrorResponse(error);
                    showAlert(errorResponse);
                    // On failure the flag is forced false and the screen redrawn, so the
                    // begin-trip row stays.
                    worklistItem.setHasBegunTrip(false);
                    setOrderDetails(worklistItem);
                }
            }
        });
    }

    /**
     * Same pattern as beginTrip, for the check-in event.
     */
    public void checkIn() {
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        SyvoVoApi.SynchronusEventService service = restAdapter.create(SyvoVoApi.SynchronusEventService.class);

        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Checking In. Please wait...");
        progressDialog.show();

        service.checkInEvent(lat, lng, worklistItem.getSlotId(), new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {

                // Checked-in makes the redraw show check-out and add-person, and enables the
                // receipt row.
                worklistItem.setCheckedIn(true);
                progressDialog.hide();
                setOrderDetails(worklistItem);

            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    }
                    progressDialog.hide();
                    String errorResponse = getErrorResponse(error);
                    showAlert(errorResponse);
                    worklistItem.setCheckedIn(false);
                    setOrderDetails(worklistItem);
                }
            }
        });
    }

    /**
     * Ends with RESULT_OK and an empty intent, so the caller receives no "worklist" extra, unlike
     * onBackPressed.
     */
    private void onSuccess() {
        setResult(RESULT_OK, new Intent());
        finish();
        this.overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }

    /**
     * The reply is typed as String: the server's text is stored on the slot and shown on the
     * completed button.
     */
    public void checkOut() {
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        SyvoVoApi.SynchronusEventService service = restAdapter.create(SyvoVoApi.SynchronusEventService.class);

        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Checking Out. Please wait...");
        progressDialog.show();

        service.checkOutEvent(lat, lng, worklistItem.getSlotId(), new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                // Checked-out with checked-in false makes the redraw hide every action row and
                // show only the completed row.
                worklistItem.setCheckedOut(true);
                worklistItem.setCheckedIn(false);
                worklistItem.setCheckedOutString(result);
                setOrderDetails(worklistItem);
                progressDialog.hide();
            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    }
                    // On failure the slot goes back to checked in and not checked out, the state
                    // the check-out button is shown in.
                    worklistItem.setCheckedIn(true);
                    worklistItem.setCheckedOut(false);
                    setOrderDetails(worklistItem);
                    progressDialog.hide();
                    String errorResponse = getErrorResponse(error);
                    showAlert(errorResponse);
                }

            }
        });
    }

    /**
     * Rebuilds the whole screen from the given slot and rebinds every click listener, so it can be
     * called again after any change. It reads both the parameter and the field.
     */
    public void setOrderDetails(WorklistItem worklistItem) {
        boolean showDoctorsConsultationButton = worklistItem.getShowDoctorConsultation();
        TextView tvAmountToCollect = (TextView) findViewById(R.id.twOrderDetailsTotalAmount);

        // When consultations are allowed, exactly one of add and remove is visible, depending on
        // whether one is already added; otherwise both are hidden.
        if (showDoctorsConsultationButton) {
            setRemoveDoctorsConsultationClickListener(tvRemoveDoctorsConsultation);
            setAddDoctorsConsultationClickListener(tvAddDoctorsConsultation);

            if (worklistItem.getDoctorConsultationAdded()) {
                tvAddDoctorsConsultation.setVisibility(View.GONE);
                tvRemoveDoctorsConsultation.setVisibility(View.VISIBLE);
            } else {
                tvRemoveDoctorsConsultation.setVisibility(View.GONE);
                tvAddDoctorsConsultation.setVisibility(View.VISIBLE);
            }
        }
        else {
            tvAddDoctorsConsultation.setVisibility(View.GONE);
            tvRemoveDoctorsConsultation.setVisibility(View.GONE);
        }

        // The amount is cut to a whole number, not rounded: 149.75 shows as "149".
        tvAmountToCollect.setText(Integer.toString(worklistItem.getAmountToCollect().intValue()));

        TextView tvCustomerName = (TextView) findViewById(R.id.twOrderDetailsCustomerName);
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
        nameBuilder.append(worklistItem.getCustomerName());
        nameBuilder.append(" ");
        // The star depends on the field's VIP flag, not the parameter's, while the name text comes
        // from the parameter.
        if (this.worklistItem.getIs_vip()) {
            Drawable d = context.getResources().getDrawable(R.drawable.ic_star_yellow_24dp);
            // The star is a square 1.1 times the line height: a 40 px line gives a 44 x 44 px
            // icon.
            final int height = (int) ( tvCustomerName.getLineHeight() * 1.1);
            d.setBounds(0, 0, height , height);
            // append with a span exists only from API 21; older versions append a plain space and
            // span its last character, which gives the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nameBuilder.append(" ", new ImageSpan(d), 0);
            } else  {
                nameBuilder.append(" ");
                nameBuilder.setSpan(new ImageSpan(d), nameBuilder.length() - 1,
                        nameBuilder.length(), 0);
            }
        }
        tvCustomerName.setText(nameBuilder);

        TextView tvApptTime = (TextView) findViewById(R.id.twOrderDetailsApptTime);
        tvApptTime.setText(worklistItem.getAppointmentDatetime());

        ImageView customerIcon = (ImageView) findViewById(R.id.orderDetailsCustomerIcon);
        Boolean stayHealthyProgram = worklistItem.getStayHealthyProgram();
        slotId = worklistItem.getSlotId();
        customerIcon.setImageResource(R.drawable.ic_user);
        // Customers already in the program lose the enroll icon; nothing in this method shows it
        // again.
        if (stayHealthyProgram) {
            ImageView healthIcon = (ImageView) findViewById(R.id.potentialStayHealthy);
            healthIcon.setVisibility(View.GONE);
        }

        TextView tvReportSendingBy = (TextView) findViewById(R.id.twSendingReportsBy);
        if(worklistItem.getCourierRequired())
            tvReportSendingBy.setText("Email + Courier");
        else
            tvReportSendingBy.setText("Email Only");

        List<Order> orders = worklistItem.getOrders();
        // Keeps the field's slot on the same order list as the one drawn.
        this.worklistItem.setOrders(orders);

        OrderAdapter adapter = new OrderAdapter(this, android.R.layout.simple_list_item_1,
                worklistItem.getOrders(), worklistItem);

        ListView lvOrders = (ListView) findViewById(R.id.lvPatients);
        lvOrders.setAdapter(adapter);
        lvOrders.setClickable(true);
        LinearLayout llNoOrderInstructions = (LinearLayout)findViewById(R.id.llNoOrderInstructions);

        llNoOrderInstructions.setVisibility(View.GONE);
        // The no-orders instructions are hidden first and shown again only for a null or empty
        // order list.
        if (worklistItem.getOrders() == null || worklistItem.getOrders().size() == 0) {
            llNoOrderInstructions.setVisibility(View.VISIBLE);
        }

        // The footer is added only once, so repeated redraws do not stack several add-person rows.
        if (lvOrders.getFooterViewsCount() == 0) {
            addPersonView = getLayoutInflater().inflate(R.layout.add_person, null);
            llAddPerson = (LinearLayout) addPersonView.findViewById(R.id.ll_add_person);
            lvOrders.addFooterView(addPersonView);
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Button btnCheckIn = (Button) findViewById(R.id.btn_checkin);
        Button btnCheckout = (Button) findViewById(R.id.btn_checkout);
        final Button btnTrip = (Button) findViewById(R.id.btn_begintrip);
        Button btnComplete = (Button) findViewById(R.id.btn_completed);

        LinearLayout ll_checkin = (LinearLayout) findViewById(R.id.ll_checkin);
        LinearLayout ll_checkout = (LinearLayout) findViewById(R.id.ll_checkout);
        LinearLayout ll_begintrip = (LinearLayout) findViewById(R.id.ll_begintrip);
        LinearLayout ll_completed = (LinearLayout) findViewById(R.id.ll_completed);
        LinearLayout ll_get_receipt = (LinearLayout) findViewById(R.id.ll_get_receipt);

        ImageView receiptArrow = (ImageView) findViewById(R.id.receiptArrow);
        // The receipt row starts inert on every redraw; setting a click listener below makes it
        // clickable again only in the checked-in or checked-out state.
        ll_get_receipt.setClickable(false);
        receiptArrow.setVisibility(View.GONE);

        setAddPersonClickListener(llAddPerson);

        // The rows form a sequence, begin trip then check in then check out then completed, and
        // each later block overrides the earlier ones.
        if(worklistItem.getHasBegunTrip()) {
            ll_begintrip.setVisibility(View.GONE);
            ll_checkin.setVisibility(View.VISIBLE);
        } else {
            ll_checkin.setVisibility(View.GONE);
            ll_begintrip.setVisibility(View.VISIBLE);
        }

        // For example, begun and checked in but not out: begin trip is hidden, check-in is hidden
        // again here, and check-out and add-person are shown.
        if (worklistItem.getCheckedIn()) {
            ll_checkin.setVisibility(View.GONE);
            ll_checkout.setVisibility(View.VISIBLE);
            llAddPerson.setVisibility(View.VISIBLE);
            setGetReceiptClickListener(ll_get_receipt);
        } else if(worklistItem.getHasBegunTrip()) {
            ll_checkin.setVisibility(View.VISIBLE);
            ll_checkout.setVisibility(View.GONE);
        }

        // Checked out overrides every earlier choice: all action rows and add-person are hidden,
        // and the completed row shows the server's check-out text.
        if (worklistItem.getCheckedOut()) {
            ll_checkout.setVisibility(View.GONE);
            ll_checkin.setVisibility(View.GONE);
            ll_begintrip.setVisibility(View.GONE);
            llAddPerson.setVisibility(View.GONE);
            ll_completed.setVisibility(View.VISIBLE);
            btnComplete.setText(worklistItem.getCheckedOutString());
        }

        // The receipt arrow and tap stay available after check-out as well as while checked in.
        if (worklistItem.getCheckedOut() || worklistItem.getCheckedIn()) {
            receiptArrow.setVisibility(View.VISIBLE);
            setGetReceiptClickListener(ll_get_receipt);
        }

        // Without a positive slot id the three action buttons get no listeners and do nothing when
        // tapped.
        if(worklistItem.getSlotId() != null && worklistItem.getSlotId() > 0) {
            setBtnCheckInClickListener(btnCheckIn);
            setBtnCheckOutClickListener(btnCheckout);
            setBtnBeginTripClickListener(btnTrip);
        }

    }

    /**
     * Tries the network provider first and uses GPS only if the network gave no last known
     * location. Both providers stay registered for updates every 20 s or 10 m until onDestroy.
     * Without either location permission it returns before registering anything. Any exception is
     * only printed.
     */
    public void getLocation() {
        try {
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {

                if (isNetworkEnabled) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        // The last known fix can be null; then lat and lng keep their current
                        // values until onLocationChanged runs.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is used only when the network gave no last known location.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every fix from a registered provider overwrites the coordinates that the next trip event
     * will send.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onRestart() {
        // getReferrer gives an android-app URI, so the host is a package name; the slot is
        // reloaded only when it equals this app's package.
        if (((OrderDetailsActivity) context).getReferrer().getHost().equals("in.syvovo.doctorcphlebotomists")) {
            final ProgressDialog dialog = ProgressDialog.show(context, "Updating Order.", "Contacting Server. Please Wait");
            RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
            SyvoVoApi.WorklistService service = restAdapter.create(SyvoVoApi.WorklistService.class);
            // The fresh slot replaces the field and is redrawn; on failure the spinner just closes
            // and the old data stays.
            service.getWorklistItem(worklistItem.getSlotId(), new Callback<WorklistItem>() {
                @Override
                public void success(WorklistItem worklistItem, Response response) {
                    OrderDetailsActivity.this.worklistItem = worklistItem;
                    setOrderDetails(worklistItem);
                    dialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                }
            });
        }
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These four requests return the updated slot under "worklist" and redraw only on RESULT_OK.
        if (requestCode == ActivityRequestCodes.EDIT_TEST_REQUEST_CODE || requestCode == ActivityRequestCodes.ADD_ORDER_REQUEST_CODE || requestCode == ActivityRequestCodes.EDIT_PATIENT_REQUEST_CODE || requestCode == ActivityRequestCodes.PAYMENT_RECEIPT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                worklistItem = data.getParcelableExtra("worklist");
                setOrderDetails(worklistItem);
            }
        } else if (requestCode == ActivityRequestCodes.ADD_PPBS_REQUEST_CODE) {
            // A PPBS result closes this screen at once and hands the current slot back under
            // "worklist" with the refresh code.
            if (resultCode == Activity.RESULT_OK) {
                dismissDialogs();
                Intent intent = new Intent();
                intent.putExtra("worklist", worklistItem);
                setResult(ResultCodes.REFRESH_WORKLIST_CODE, intent);
                finish();
                this.overridePendingTransition(R.anim.trans_right_in,
                        R.anim.trans_right_out);
                super.onBackPressed();
            }
        } else if (requestCode == 105) {
            // Request 105 returns an UpdateOrderResult: on success its slot goes through
            // updateSlot and its message is shown, and on RESULT_FAILED only the message is shown.
            if (resultCode == Activity.RESULT_OK) {
                UpdateOrderResult result = data.getParcelableExtra("update_order_result");
                updateSlot(result.getWorklistItem());
                showAlert(result.getMessage());
            } else if (resultCode == ResultCodes.RESULT_FAILED) {
                UpdateOrderResult result = data.getParcelableExtra("update_order_result");
                showAlert(result.getMessage());
            }
        }  else if (requestCode == ActivityRequestCodes.POSTPONE_SLOT || requestCode == ActivityRequestCodes.CANCEL_ORDER) {
            // A postponed or cancelled slot is passed on to the caller under "worklistitem", a
            // different key from "worklist", with the refresh code, and this screen closes.
            if (resultCode == Activity.RESULT_OK) {
                dismissDialogs();
                WorklistItem worklistItem = data.getParcelableExtra("worklistitem");
                Intent intent = new Intent();
                intent.putExtra("worklistitem", worklistItem);
                setResult(ResultCodes.REFRESH_WORKLIST_CODE, intent);
                finish();
                this.overridePendingTransition(R.anim.trans_right_in,
                        R.anim.trans_right_out);
                super.onBackPressed();
            } else if (resultCode == Activity.RESULT_CANCELED && data != null
                    && data.getParcelableExtra("worklistitem") != null) {
                // A cancelled child can still return a slot; it is drawn, but the field keeps the
                // previous item.
                WorklistItem worklistItem = data.getParcelableExtra("worklistitem");
                setOrderDetails(worklistItem);
            }
        } else if (requestCode == ActivityRequestCodes.CHANGE_BAR_CODE) {
            // Same handling as request 105, for a barcode change.
            if (resultCode == Activity.RESULT_OK) {
                UpdateOrderResult result = data.getParcelableExtra("update_order_result");
                result.getWorklistItem().getOrders();
                updateSlot(result.getWorklistItem());
                showAlert(result.getMessage());
            } else if (resultCode == ResultCodes.RESULT_FAILED) {
                UpdateOrderResult result = data.getParcelableExtra("update_order_result");
                showAlert(result.getMessage());
            }
        } else if (requestCode == 1009) {
            // Returning from the overlay settings screen repeats the navigation launch only if
            // permission is now granted; otherwise a toast explains why nothing opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    startService(new Intent(OrderDetailsActivity.this, FloatingIcon.class));
                    Double lat = worklistItem.getLatitude();
                    Double lng = worklistItem.getLongitude();
                    String q = "google.navigation:q=" + lat.toString() + "," + lng.toString();
                    Uri gmmIntentUri = Uri.parse(q);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(this, "Please allow this permission to show direction", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the updates getLocation registered in onCreate.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Closes open dialogs first, then returns the latest slot under "worklist" with RESULT_OK, so
     * the caller sees every change made here.
     */
    @Override
    public void onBackPressed() {
        dismissDialogs();
        Intent intent = new Intent();
        intent.putExtra("worklist", worklistItem);
        setResult(RESULT_OK, intent);
        finish();
        this.overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
        super.onBackPressed();
    }

    /**
     * Only the report dialog and the shared spinner are closed here.
     */
    private void dismissDialogs() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The OK handler is empty; the button closes the alert by itself.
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


    /**
     * A null slot keeps the current item but sets its amount to zero without redrawing, so the
     * shown amount changes only at the next redraw.
     */
    public void updateSlot(WorklistItem worklistItem) {
        if (worklistItem != null) {
            this.worklistItem = worklistItem;
            setOrderDetails(this.worklistItem);
        } else {
            this.worklistItem.setAmountToCollect(Double.valueOf(0.0));
        }
    }

    /**
     * Turns a Retrofit failure into user text: the fixed message when there is no response body,
     * the body's "reason" field when it is JSON, and otherwise the fixed message followed by the
     * raw body.
     */
    public String getErrorResponse(RetrofitError error)  {
        String errorResponse = "Error. Please refresh main page and try again after 2 mins with better 3G.";
        if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
            // The body is read as raw bytes and prefixed with a space, which JSONObject skips as
            // leading whitespace.
            errorResponse = " " + new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
            JSONObject responseObj = null;
            try {
                responseObj = new JSONObject(errorResponse);
                // For a body of {"reason":"Slot closed"} this returns "Slot closed"; a JSON body
                // without "reason" throws here and falls to the catch.
                errorResponse = responseObj.getString("reason");
            } catch (JSONException parseException) {
                Log.e(TAG, "Could not parse Json for server Validation Error");
                // A non-JSON body such as "Bad Gateway" gives the fixed message followed by " Bad
                // Gateway".
                errorResponse = "Error. Please refresh main page and try again after 2 mins with better 3G." + errorResponse;
            }
        }
        return errorResponse;
    }
}
