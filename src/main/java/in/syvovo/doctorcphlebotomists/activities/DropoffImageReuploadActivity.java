package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.fragments.VialImageFragment;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.Dropoff;
import in.syvovo.doctorcphlebotomists.models.PhlebotomistDropoff;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Re-uploads the images of the "dropoff" extra (request code 6) through VialImageFragment. A
 * successful upload returns RESULT_OK (set by the fragment); Back returns RESULT_CANCELED.
 */
public class DropoffImageReuploadActivity extends AppCompatActivity {

    private static final String TAG = DropoffImageReuploadActivity.class.getName();
    private final Context context = this;
    private ProgressDialog mProgressDialog;
    private Dropoff dropoff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropoff_image_reupload);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("Re-upload Images");
        }
        dropoff = getIntent().getParcelableExtra("dropoff");
        TextView info = (TextView) findViewById(R.id.tvReuploadDropoffInfo);
        info.setText("Dropoff".equals(dropoff.getType())
                ? "Dropoff: " + dropoff.getPartnerCenter() + " - " + dropoff.getDropoffTime()
                : "Transfer: " + dropoff.getTransferPhlebotomist() + " - " + dropoff.getDropoffTime());

        if (savedInstanceState == null) {
            // The fragment hides its photo text and camera section when called from here.
            VialImageFragment vialImageFragment = new VialImageFragment();
            Bundle arguments = new Bundle();
            arguments.putString("called_from", "DropoffImageReuploadActivity");
            vialImageFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vialImageFragmentContainer, vialImageFragment)
                    .commit();
        }

        Button uploadButton = (Button) findViewById(R.id.btnReuploadDropoffImages);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VialImageFragment vialImageFragment = (VialImageFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.vialImageFragmentContainer);
                if (vialImageFragment.isValidUpload()) {
                    // The fragment sends the id as "dropoff_id", sets RESULT_OK and finishes.
                    vialImageFragment.uploadVials(String.valueOf(dropoff.getId()));
                } else {
                    showAlert("Please add at least one image");
                }
            }
        });

        getDropoffImages();
    }

    private void getDropoffImages() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Drop-off Images...");
        mProgressDialog.show();
        SyvoVoApi.DropoffService dropoffService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.DropoffService.class);
        dropoffService.getDropoffImages(dropoff.getId(), new Callback<PhlebotomistDropoff>() {
            @Override
            public void success(PhlebotomistDropoff phlebotomistDropoff, Response response) {
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressDialog.dismiss();
                if (error != null && error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class) {
                    showAlert("No Internet. Please turn on Mobile Data from settings.");
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
                } else {
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: "
                            + (error != null && error.getMessage() != null ? error.getMessage() : "unknown"));
                    showAlert("Error Happened. Please contact SyvoVo Office.");
                }
            }
        });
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

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
