package in.syvovo.doctorcphlebotomists.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.DropoffCenterAdapter;
import in.syvovo.doctorcphlebotomists.adapters.DropoffTypeAdapter;
import in.syvovo.doctorcphlebotomists.adapters.ReuploadDropoffImagesListAdapter;
import in.syvovo.doctorcphlebotomists.adapters.VialCountAdapter;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.GenericResult;
import in.syvovo.doctorcphlebotomists.models.PhlebotomistDropoff;
import in.syvovo.doctorcphlebotomists.operations.ResultCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The pick-up person's home, also opened from a drop-off row of the worklist (request code 1). It
 * loads the day's drop-off data, marks a drop-off (centre, area and orders picked in
 * DropoffPickCenterActivity) or a transfer to a pick-up person with vial counts, and opens the
 * undo and image re-upload screens. Back always returns RESULT_OK so the worklist reloads.
 */
public class DropoffActivity extends AppCompatActivity {

    private static final String TAG = DropoffActivity.class.getName();
    private final Context context = this;
    private ProgressDialog mProgressDialog;
    private PhlebotomistDropoff phlebotomistDropoff;
    private DropoffTypeAdapter dropoffTypeAdapter;
    private VialCountAdapter vialCountAdapter;
    private Spinner pickupPersonSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropoff);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("Drop-offs");
        }
        pickupPersonSpinner = (Spinner) findViewById(R.id.spPickupPerson);

        Button markButton = (Button) findViewById(R.id.btnMarkDropoff);
        markButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markDropoff();
            }
        });

        Button undoButton = (Button) findViewById(R.id.btnUndoDropoff);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phlebotomistDropoff == null) {
                    return;
                }
                Intent undoIntent = new Intent(context, UndoDropoffActivity.class);
                undoIntent.putExtra("dropoffs", new ArrayList<>(phlebotomistDropoff.getDropoffs()));
                startActivityForResult(undoIntent, ResultCodes.UNDO_ACTIVITY_REQUEST_CODE);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });

        // A pick-up person never opens MainActivity, so this screen asks for the location
        // (drop-offs carry it) and the camera (image re-upload) when they are missing.
        MainActivity.requestMissingPermissions(this, Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA));
        getDropoffs();
    }

    public void getDropoffs() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Drop-offs...");
        mProgressDialog.show();
        SyvoVoApi.DropoffService dropoffService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.DropoffService.class);
        dropoffService.getDropoffs(false, new Callback<PhlebotomistDropoff>() {
            @Override
            public void success(PhlebotomistDropoff result, Response response) {
                mProgressDialog.dismiss();
                showDropoffs(result);
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressDialog.dismiss();
                failureCase(error);
            }
        });
    }

    /**
     * Every list is rebuilt from the result, so a reload also clears the picked type, person and
     * vial counts. Rows are added to plain LinearLayouts (all rows stay in the scrolling page, and
     * a typed count is never lost to view recycling).
     */
    private void showDropoffs(PhlebotomistDropoff result) {
        phlebotomistDropoff = result;

        dropoffTypeAdapter = new DropoffTypeAdapter(context, R.layout.drop_off_action_radio_buttons, Arrays.asList("Dropoff", "Transfer"));
        addRows((LinearLayout) findViewById(R.id.llDropoffTypes), dropoffTypeAdapter);

        // Position 0 is the grey hint of DropoffCenterAdapter.
        List<String> pickupPersons = new ArrayList<>();
        pickupPersons.add("Select pick-up person");
        pickupPersons.addAll(result.getPickupPersons());
        pickupPersonSpinner.setAdapter(new DropoffCenterAdapter(context, android.R.layout.simple_spinner_dropdown_item, pickupPersons, null, "Transfer"));

        vialCountAdapter = new VialCountAdapter(context, R.layout.dropoff_vial_count_item, result.getVials());
        addRows((LinearLayout) findViewById(R.id.llVialCounts), vialCountAdapter);

        addRows((LinearLayout) findViewById(R.id.llReuploadDropoffs),
                new ReuploadDropoffImagesListAdapter(this, R.layout.reupload_dropoff_image_list_item, result.getDropoffs()));
    }

    private void addRows(LinearLayout layout, ArrayAdapter<?> adapter) {
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }

    /**
     * A drop-off first picks its centre, area and orders (request code 3, then confirmDropoff from
     * onActivityResult); a transfer goes to the picked pick-up person.
     */
    private void markDropoff() {
        if (phlebotomistDropoff == null) {
            return;
        }
        if (dropoffTypeAdapter.mSelectedPosition == -1) {
            showAlert("Please select Dropoff or Transfer");
            return;
        }
        String dropoffType = dropoffTypeAdapter.getItem(dropoffTypeAdapter.mSelectedPosition);
        if ("Dropoff".equals(dropoffType)) {
            Intent pickCenterIntent = new Intent(context, DropoffPickCenterActivity.class);
            pickCenterIntent.putParcelableArrayListExtra("partner_centers", new ArrayList<>(phlebotomistDropoff.getPartnerCenterDropoffs()));
            startActivityForResult(pickCenterIntent, ResultCodes.DROPOFF_PICK_CENTER_ACTIVITY_REQUEST_CODE);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            if (pickupPersonSpinner.getSelectedItemPosition() <= 0) {
                showAlert("Please select the pick-up person to transfer to");
                return;
            }
            confirmDropoff(dropoffType, (String) pickupPersonSpinner.getSelectedItem(), null, new ArrayList<String>());
        }
    }

    /**
     * value is the centre's area for a drop-off and the pick-up person for a transfer;
     * partnerCenter is null for a transfer (Retrofit then leaves the field out).
     */
    private void confirmDropoff(final String dropoffType, final String value, final String partnerCenter, final List<String> orderIds) {
        vialCountAdapter.cleanVialInfo();
        String details = "Dropoff".equals(dropoffType) ? partnerCenter + " - " + value + ", orders: " + TextUtils.join(", ", orderIds) : value;
        new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to mark this " + dropoffType + "?\n" + details)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        putDropoffs(dropoffType, value, partnerCenter, TextUtils.join(",", orderIds));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void putDropoffs(String dropoffType, String value, String partnerCenter, String orderIds) {
        double[] latLng = getLastKnownLatLng();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Marking " + dropoffType + "...");
        mProgressDialog.show();
        SyvoVoApi.DropoffService dropoffService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.DropoffService.class);
        dropoffService.putDropoffs(latLng[0], latLng[1], dropoffType, value, partnerCenter, orderIds, vialCountAdapter.vialInfo,
                new Callback<GenericResult>() {
                    @Override
                    public void success(GenericResult result, Response response) {
                        mProgressDialog.dismiss();
                        if (result.getSuccess()) {
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Dropoff marked: " + dropoffType);
                            getDropoffs();
                        } else {
                            showAlert(result.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        failureCase(error);
                    }
                });
    }

    /**
     * The last fix known to GPS, else to the network provider, else 0.0, 0.0. The permission is
     * asked for when the screen opens; until it is granted the fallback is used.
     */
    private double[] getLastKnownLatLng() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return new double[]{location.getLatitude(), location.getLongitude()};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new double[]{0.0, 0.0};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ResultCodes.DROPOFF_PICK_CENTER_ACTIVITY_REQUEST_CODE) {
            confirmDropoff("Dropoff", data.getStringExtra("center_area"), data.getStringExtra("partner_center"),
                    data.getStringArrayListExtra("order_ids"));
        } else if (requestCode == ResultCodes.UNDO_ACTIVITY_REQUEST_CODE
                || requestCode == ResultCodes.DROPOFF_IMAGE_REUPLOAD_ACTIVITY_REQUEST_CODE) {
            getDropoffs();
        }
    }

    private void failureCase(RetrofitError error) {
        if (error != null && error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 400
                && error.getResponse().getBody() != null) {
            // A refusal: the server's "reason" is shown.
            String body = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + body);
            try {
                showAlert(new JSONObject(body).getString("reason"));
            } catch (JSONException e) {
                showAlert("Error Happened. Please contact SyvoVo Office.");
            }
        } else {
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: "
                    + (error != null && error.getMessage() != null ? error.getMessage() : "unknown"));
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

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
     * RESULT_OK with an empty intent: the worklist that opened this screen reloads.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
