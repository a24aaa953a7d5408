/*
 * On start, asks the server whether the patient's Aadhar is already held and closes with RESULT_OK
 * if it is. Otherwise the gallery button starts a two-step result chain: the picked image goes to
 * a preview screen, and only a confirmed image is copied into the cache and uploaded, after which
 * the screen closes with RESULT_OK. The SMS button only sends a link and leaves the screen open.
 * Each server call shows its own progress dialog and sends failures through failureCase.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Gets the patient's Aadhar on file: returns RESULT_OK at once when the server already has it,
 * else after a gallery image, confirmed in AadharGalleryFilePreview, is uploaded. The customer can
 * instead be sent an upload link by SMS. Back returns RESULT_CANCELED.
 */
public class UploadAadharActivity extends AppCompatActivity {

    private static final String TAG = UploadAadharActivity.class.getName();
    /**
     * onActivityResult tells these codes apart: a gallery pick leads to the preview, and a
     * confirmed preview leads to the upload.
     */
    private static final int CHOOSE_FROM_GALLERY = 1;
    private static final int CONFIRM_IMAGE = 2;
    private final Context context = this;
    private Order order;
    /**
     * Read once from the order's patient and sent with each of the three Aadhar requests.
     */
    private Integer personId;
    /**
     * Created once in onCreate and reused for the check, the SMS link and the upload.
     */
    private SyvoVoApi.UploadPersonAadharService aadharService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_aadhar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Aadhar Upload");
        }

        order = getIntent().getParcelableExtra("order");
        // The caller must pass an order with a patient under "order", because both the person id
        // and the name are read from it.
        personId = order.getPatient().getPersonId();
        aadharService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.UploadPersonAadharService.class);

        TextView tvAadharPatientName = (TextView) findViewById(R.id.tvAadharPatientName);
        tvAadharPatientName.setText("Aadhar required for: " + order.getPatient().getName());

        Button btnAadharGallery = (Button) findViewById(R.id.btnAadharGallery);
        btnAadharGallery.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image type is offered, and the chosen URI is passed on to the preview.
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_FROM_GALLERY);
        });

        Button btnSendAadharLink = (Button) findViewById(R.id.btnSendAadharLink);
        btnSendAadharLink.setOnClickListener(v -> {
            final ProgressDialog progressDialog = ProgressDialog.show(context, "Sending Link", "Contacting Server. Please Wait");
            aadharService.sendAadharUploadLinkSms(personId, new Callback<Object>() {
                @Override
                public void success(Object result, Response response) {
                    progressDialog.dismiss();
                    showAlert("Aadhar upload link sent to the customer by SMS.");
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                    failureCase(error);
                }
            });
        });

        // The server may already have the Aadhar: then there is nothing to do here.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Checking Aadhar", "Contacting Server. Please Wait");
        // Runs each time the screen is created, so a reopened screen closes itself again once the
        // file is on record.
        aadharService.checkForAadhar(personId, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                progressDialog.dismiss();
                // Only a map whose "aadhar_on_file" is exactly Boolean true closes the screen.
                // False, a missing key or the string "true" all leave it open for upload.
                if (result instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) result).get("aadhar_on_file"))) {
                    finishWithResult(RESULT_OK);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                failureCase(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or preview, or one returning no intent, ends the chain without a
        // message.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == CHOOSE_FROM_GALLERY) {
            Intent intent = new Intent(context, AadharGalleryFilePreview.class);
            // uploadAadhar later reads the image URI from the preview's own result, so the preview
            // must hand that URI back in its result data.
            intent.setData(data.getData());
            intent.putExtra("patientNameString", order.getPatient().getName());
            startActivityForResult(intent, CONFIRM_IMAGE);
        } else if (requestCode == CONFIRM_IMAGE && data.getBooleanExtra("confirmed", false)) {
            uploadAadhar(data);
        }
    }

    /**
     * Copies the confirmed image into the cache directory and uploads it as the part "aadhar_1".
     */
    private void uploadAadhar(Intent data) {
        // The millisecond timestamp gives each copy its own name, in the form aadhar_<millis>.jpg
        // inside the app cache.
        File aadharFile = new File(getCacheDir(), "aadhar_" + System.currentTimeMillis() + ".jpg");
        // The content URI is not a plain file path, so its bytes are copied into a real file that
        // TypedFile can send. try-with-resources closes both streams even when a read fails.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(aadharFile)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and only the bytes read each time are
            // written, so the last short chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Returns before any request is built, so nothing is uploaded for an image that could
            // not be copied.
            showAlert("Unable to read the selected image. Please try again.");
            return;
        }

        HashMap<String, TypedFile> filesToUpload = new HashMap<>();
        // The map key becomes the multipart part name, "aadhar_1", that the server receives.
        filesToUpload.put("aadhar_1", new TypedFile("multipart/form-data", aadharFile));
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Uploading Aadhar", "Uploading Aadhar. Please Wait");
        aadharService.uploadPersonAadhar(filesToUpload, personId, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                progressDialog.dismiss();
                finishWithResult(RESULT_OK);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                failureCase(error);
            }
        });
    }

    private void failureCase(RetrofitError error) {
        // The cause's class must be exactly NoConnectivityException to count as a connectivity
        // problem; any other error gets the general message.
        if (error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else {
            showAlert("Error Happened. Please contact SyvoVo Office.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
        }
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Used by every exit, so each path sets the same empty result intent and plays the same
     * slide-out animation.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is handled like Back, so it too returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
