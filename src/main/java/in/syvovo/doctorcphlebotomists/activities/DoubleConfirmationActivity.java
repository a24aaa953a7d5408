/*
 * Runs a phlebotomist through an ordered list of confirmation steps for one order before marking
 * its sample as collected. onCreate reads the step list from the launching intent, and
 * renderConfirmationScreen opens the screen for the current step. Each child result lands in
 * onActivityResult, which stores it in shared fields (barcode, match flags, video path, image
 * file, update result), advances currentConfirmationTypeIndex and renders the next step. After the
 * last step, UploadAadharActivity runs when the order requires it and it has not run yet. Then
 * confirmationDialog either asks to send the update itself through makeApiCall or passes on a
 * result that a child screen already obtained, while cleanData resets the collected fields
 * whenever a step is cancelled or restarted.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import in.syvovo.doctorcphlebotomists.PhleboApplication;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.OrderAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.UploadProgressOrderDetails;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;
import in.syvovo.doctorcphlebotomists.util.AppConstants;
import in.syvovo.doctorcphlebotomists.util.FileUploadWorkerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class DoubleConfirmationActivity extends AppCompatActivity {

    /**
     * Step identifiers expected in the confirmationTypes extra; renderConfirmationScreen switches
     * on them and showConfirmationDialog tests which of them are present.
     */
    public static final String DOUBLE_CONFIRMATION = "double_confirmation";
    public static final String VIDEO_UPLOAD = "video_upload";
    public static final String NAME_CONFIRMATION = "name_confirmation";
    public static final String SCAN = "scan";
    public static final String IMAGE = "image";

    /**
     * Request codes that tell onActivityResult which child screen answered;
     * VacutainerPhotoActivity uses the literal 105 instead of a constant here.
     */
    private static final int SCAN_BARCODE_ACTIVITY_RESULT = 111;
    private static final int RECORD_VIDEO_ACTIVITY_RESULT = 112;
    private static final int VERIFY_BARCODE_ACTIVITY_RESULT = 113;
    private static final int VERIFY_PERSON_ACTIVITY_RESULT = 114;
    private static final int UPLOAD_AADHAR_ACTIVITY_RESULT = 115;
    private static final int SCAN_ACTIVITY_RESULT = 116;

    private final Context context = this;

    /**
     * Ordered step list from the launching intent, walked by currentConfirmationTypeIndex, which
     * only moves forward and is not reset by cleanData.
     */
    private ArrayList<String> confirmationTypes;
    private int currentConfirmationTypeIndex = 0;
    private WorklistItem worklistItem;
    private Order order;
    private ProgressDialog progressDialog;
    private Button resendButton;
    /**
     * Set once UploadAadharActivity returns OK, so that screen is not opened a second time when
     * the steps run out.
     */
    private boolean aadharUploaded = false;
    private ArrayList<Vacutainer> list_of_vacutainers;

    /**
     * Results collected by the steps; cleanData resets these five together, and makeApiCall sends
     * barcode and imageFile.
     */
    private String barcode = "";
    private String videoPath = "";
    private boolean barcodeMatched = false;
    private boolean personMatched = false;
    /**
     * Resized cache copy of the scanner's picture, made by getResizedImage and attached to the
     * update request when it is not null.
     */
    private File imageFile;

    /**
     * Update result returned by the SCAN or IMAGE screen; cleanData leaves it untouched, and
     * confirmationDialog forwards it when no update is sent from here.
     */
    private UpdateOrderResult updateOrderResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_confirmation);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Double Confirmation");
        }
        resendButton = (Button) findViewById(R.id.resendButton);
        // The resend button repeats the whole update, including the match checks; it becomes
        // visible only after a failed or rejected request.
        resendButton.setOnClickListener(v -> makeApiCall());
        Intent intent = getIntent();
        order = intent.getParcelableExtra("order");
        worklistItem = intent.getParcelableExtra("worklist");
        confirmationTypes = intent.getStringArrayListExtra("confirmationTypes");
        list_of_vacutainers = intent.getParcelableArrayListExtra("list_of_vacutainers");
        // An empty step list goes straight to UploadAadharActivity when the order requires it;
        // otherwise nothing is opened here.
        if(!confirmationTypes.isEmpty()) {
            renderConfirmationScreen(confirmationTypes.get(currentConfirmationTypeIndex));
        } else if (order.getAadharRequired() == Boolean.TRUE) {
            Intent aadharIntent = new Intent(context, UploadAadharActivity.class);
            aadharIntent.putExtra("worklist", worklistItem);
            aadharIntent.putExtra("order", order);
            startActivityForResult(aadharIntent, UPLOAD_AADHAR_ACTIVITY_RESULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result without data counts as a failure: the collected data is cleared and the
        // index is not advanced.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                cleanData();
                Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                // The scanner step does not finish the barcode stage. It stores the scanned value
                // and a resized picture, then opens the verification screen, and that screen's
                // result is what advances the index.
                if (requestCode == SCAN_BARCODE_ACTIVITY_RESULT) {
                    barcode = data.getStringExtra("scanned_barcode");
                    imageFile = getResizedImage((File) data.getSerializableExtra("pictureFile"));
                    Intent intent = new Intent(context, DoubleConfirmationBarcodeActivity.class);
                    intent.putExtra("barcode", barcode);
                    intent.putExtra("order", order);
                    startActivityForResult(intent, VERIFY_BARCODE_ACTIVITY_RESULT);
                } else if (requestCode == VERIFY_BARCODE_ACTIVITY_RESULT) {
                    // The verification screen returns the value typed there, which replaces the
                    // scanned one.
                    barcodeMatched = data.getBooleanExtra("barcode_matched", false);
                    barcode = data.getStringExtra("barcode");
                }
                else if (requestCode == RECORD_VIDEO_ACTIVITY_RESULT) {
                    videoPath = data.getStringExtra("video_path");
                    // The video screen sends no update, so an earlier scan or photo step's result stays.
                    if (data.hasExtra("update_order_result")) {
                        updateOrderResult = data.getParcelableExtra("update_order_result");
                    }
                } else if (requestCode == VERIFY_PERSON_ACTIVITY_RESULT) {
                    personMatched = data.getBooleanExtra("person_matched", false);
                } else if (requestCode == UPLOAD_AADHAR_ACTIVITY_RESULT) {
                    aadharUploaded = true;
                } else if (requestCode == SCAN_ACTIVITY_RESULT) {
                    updateOrderResult = data.getParcelableExtra("update_order_result");
                } else if (requestCode == 105) {
                    updateOrderResult = data.getParcelableExtra("update_order_result");
                }
                // Every OK result except the scanner's moves to the next step. Example with steps
                // [VIDEO_UPLOAD, DOUBLE_CONFIRMATION]: the video result moves the index to 1 and
                // renders the barcode step, and the verification result moves it to 2, past the
                // list, so the UploadAadharActivity check or confirmationDialog follows.
                if (requestCode != SCAN_BARCODE_ACTIVITY_RESULT) {
                    currentConfirmationTypeIndex += 1;
                    if (currentConfirmationTypeIndex < confirmationTypes.size()) {
                        renderConfirmationScreen(confirmationTypes.get(currentConfirmationTypeIndex));
                    } else if(order.getAadharRequired() == Boolean.TRUE && aadharUploaded == false){
                        Intent intent = new Intent(context, UploadAadharActivity.class);
                        intent.putExtra("worklist", worklistItem);
                        intent.putExtra("order", order);
                        startActivityForResult(intent, UPLOAD_AADHAR_ACTIVITY_RESULT);
                    } else {
                        confirmationDialog();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel keeps the index where it is, so the same step stays current.
            cleanData();
            // DoubleConfirmationBarcodeActivity sets this flag when the user asks to scan again,
            // which reopens the scanner directly.
            if (data != null && data.getBooleanExtra("restart_video_activity", false)) {
                Intent intent = new Intent(context, BarcodeScannerActivity.class);
                startActivityForResult(intent, SCAN_BARCODE_ACTIVITY_RESULT);
            }
        } else {
            // Any other result code is handled like a cancel without the restart flag.
            cleanData();
        }
    }

    /**
     * Produces the compressed copy of the scanner's picture that is uploaded with the order
     * update. It decodes the file, scales it with resize to the client-configured maximum side,
     * and writes it as JPEG at quality 80 to a new cache file with a random UUID name, so each
     * scan gets its own file.
     */
    private File getResizedImage(File pictureFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pictureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap selectedImage = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.client_settings), Context.MODE_MULTI_PROCESS);
        // The maximum side comes from the client settings preferences, falling back to the integer
        // resource, and is truncated to int before resize.
        float maxSize = sharedPreferences.getFloat(getResources().getString(R.string.phlebotomist_selfie_max_size), getResources().getInteger(R.integer.phlebotomist_selfie_max_size));
        selectedImage = resize(selectedImage, (int) maxSize);
        String randomFileName = UUID.randomUUID().toString();
        File outputFile = new File(context.getCacheDir(), randomFileName);
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bitmapdata = bos.toByteArray();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputFile;
    }

    /**
     * Scales so the longer side equals maxSize, keeping the aspect ratio. Example with maxSize
     * 1024: 4000x3000 gives ratio 1.33 and 1024x768, while 3000x4000 gives ratio 0.75 and
     * 768x1024. A square image takes the else branch and becomes 1024x1024. Smaller sources are
     * scaled up to this size too.
     */
    private Bitmap resize(Bitmap image, int maxSize) {
        float ratio = ((float) image.getWidth()) / image.getHeight();
        int width = maxSize;
        int height = maxSize;
        if(ratio > 1) {
            width = maxSize;
            // The int cast drops the fraction, so a computed 767.9 becomes 767.
            height = (int) (width / ratio);
        } else {
            height = maxSize;
            width = (int) (height * ratio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Opens or prepares the UI for one step. Every recognised case except DOUBLE_CONFIRMATION
     * starts a child screen at once; the barcode step instead wires controls on this activity's
     * own layout and waits for the user.
     */
    private void renderConfirmationScreen(String confirmationType) {
        switch (confirmationType) {
            case NAME_CONFIRMATION:
                Intent intent = new Intent(context, DoubleConfirmationPickPersonActivity.class);
                intent.putExtra("worklist", worklistItem);
                intent.putExtra("order", order);
                // Passes the path recorded by an earlier VIDEO_UPLOAD step, or an empty string
                // when none ran before this step.
                intent.putExtra("video_path", videoPath);
                startActivityForResult(intent, VERIFY_PERSON_ACTIVITY_RESULT);
                break;
            case DOUBLE_CONFIRMATION:
                SharedPreferences sharedPreferences = getSharedPreferences(this.getString(R.string.client_settings), Context.MODE_MULTI_PROCESS);
                // Whether the skip control is shown is a client setting, hidden by default.
                boolean isSkipScanVisible = sharedPreferences.getBoolean(getResources().getString(R.string.show_skip_scan), false);

                TextView tvSkipScan = (TextView) findViewById(R.id.skip_scanning);
                if (isSkipScanVisible) {
                    tvSkipScan.setVisibility(View.VISIBLE);
                    tvSkipScan.setOnClickListener(view -> {
                        // Both controls start with cleanData, which also deletes any video already
                        // recorded and resets earlier match results.
                        cleanData();
                        Intent verifyIntent = new Intent(context, DoubleConfirmationBarcodeActivity.class);
                        verifyIntent.putExtra("order", order);
                        // An empty barcode makes the verification screen ask for the value twice
                        // instead of comparing it with a scan.
                        verifyIntent.putExtra("barcode", "");
                        startActivityForResult(verifyIntent, VERIFY_BARCODE_ACTIVITY_RESULT);
                    });
                } else {
                    tvSkipScan.setVisibility(View.INVISIBLE);
                }

                ImageView startScanImgBtn = (ImageView) findViewById(R.id.startScanButton);
                startScanImgBtn.setOnClickListener(v -> {
                    cleanData();
                    Intent scanIntent = new Intent(context, BarcodeScannerActivity.class);
                    startActivityForResult(scanIntent, SCAN_BARCODE_ACTIVITY_RESULT);
                });
                break;
            case VIDEO_UPLOAD:
                Intent videoIntent = new Intent(context, DoubleConfirmationVideoActivity.class);
                startActivityForResult(videoIntent, RECORD_VIDEO_ACTIVITY_RESULT);
                break;
            case SCAN:
                intent = new Intent(context, ScanBarcodeActivity.class);
                intent.putExtra("order", order);
                intent.putParcelableArrayListExtra("vacutainers", list_of_vacutainers);
                // Starts the scan screen with an empty list of barcodes; its OK result carries an
                // update_order_result.
                intent.putParcelableArrayListExtra("barcodes", new ArrayList<>());
                startActivityForResult(intent, SCAN_ACTIVITY_RESULT);
                break;
            case IMAGE:
                Intent photoIntent = new Intent(context, VacutainerPhotoActivity.class);
                photoIntent.putExtra("order", order);
                // 105 is matched by the same literal in onActivityResult.
                startActivityForResult(photoIntent, 105);
                break;
            // An unknown step opens nothing, and because only a child result advances the index,
            // the flow stays on that step.
            default:
                break;
        }

    }

    /**
     * Only sends the update when every required match has passed, SCAN is absent and IMAGE is not
     * listed without a barcode. Otherwise all collected data is discarded.
     */
    private void makeApiCall() {
        if (showConfirmationDialog()) {
            resendButton.setVisibility(View.INVISIBLE);
            progressDialog = ProgressDialog.show(context, "Updating Order",
                    "Updating order details. Please wait.");
            SyvoVoApi.UpdateOrderService updateOrderService = SyvoVoApi
                    .getRestAdapter(PhleboApplication.getContext())
                    .create(SyvoVoApi.UpdateOrderService.class);

            // The color value of the first vacutainer of the first order item is prefixed to the
            // barcode: color FF0000 and barcode 12345 are sent as FF0000-12345.
            String labCode = order.getOrderItems().get(0).getVacutainers().get(0).getColor();
            // The fixed status, remark and false flag go with every update. The picture is sent as
            // a multipart file only when the scanner step produced one, and the answer arrives in
            // getUpdateOrderCallback.
            updateOrderService.updateOrder(order.getOrderId(), OrderAdapter.SAMPLE_COLLECTED_STATUS, "Test completed by phlebotomist",
                    null, labCode + "-" + barcode, false,
                    imageFile != null ? new TypedFile("multipart/form-data", imageFile): null,
                    getUpdateOrderCallback());
        } else {
            showAlert(null, "Oops :( \n Something went wrong while matching barcode. Please try again");
            cleanData();
        }
    }

    /**
     * Retrofit callback for the update. Both branches dismiss the progress dialog unless the
     * activity is finishing. A response whose success flag is false, or a transport failure, shows
     * an alert and reveals the resend button, while a successful response goes to onSuccess.
     */
    private Callback getUpdateOrderCallback() {
        return new Callback() {
            @Override
            public void success(Object body, Response response) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                // The body is cast without a check, so the service must return an
                // UpdateOrderResult.
                UpdateOrderResult result = (UpdateOrderResult) body;
                if (result.getSuccess()) {
                    onSuccess(result);
                } else {
                    showAlert("Error", result.getMessage());
                    resendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                showAlert(null, "Oops :( \n Something went wrong on the server. Please try Again.");
                resendButton.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * True when each required match (person, barcode) has passed. It is always false when SCAN is
     * listed, or IMAGE without a barcode, because the scan and photo screens return their own
     * update result and no update is sent from here.
     */
    private boolean showConfirmationDialog() {
        // Example: steps [DOUBLE_CONFIRMATION, VIDEO_UPLOAD] with barcodeMatched true give true;
        // steps [IMAGE] with no barcode give false, and so do steps [NAME_CONFIRMATION] with
        // personMatched false.
        return ((!confirmationTypes.contains(NAME_CONFIRMATION)) || personMatched)
                && ((!confirmationTypes.contains(DOUBLE_CONFIRMATION)) || barcodeMatched)
                && !(confirmationTypes.contains(SCAN))
                && !(confirmationTypes.contains(IMAGE) && barcode.isEmpty());
    }

    /**
     * Ends the step list. When this activity must send the update itself, the user confirms with
     * the patient's name: Yes calls makeApiCall, which checks the matches again, and Cancel clears
     * the collected data.
     */
    private void confirmationDialog() {
        if (showConfirmationDialog()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage("Are you sure you want to mark the order for " + order.getPatient().getName()
                            + " as sample collected?");
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    makeApiCall();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    cleanData();
                }
            });
            alertDialog.create().show();
        } else if (updateOrderResult == null) {
            // No child screen sent the update either, so a required match has failed.
            showAlert(null, "Oops :( \n Something went wrong while matching barcode. Please try again");
            cleanData();
        } else {
            // No update is sent from here. The caller receives the update_order_result a child
            // screen returned.
            Intent i = new Intent();
            i.putExtra("update_order_result", updateOrderResult);
            setResult(RESULT_OK, i);
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Resets every step result to its empty state and deletes the recorded video file;
     * updateOrderResult, aadharUploaded and the step index are kept.
     */
    private void cleanData() {
        cleanVideo();
        barcode = "";
        barcodeMatched = false;
        videoPath = "";
        personMatched = false;
        imageFile = null;
    }

    /**
     * Runs after the server accepted the update. It marks the order as sample collected locally,
     * queues the video upload when a video was recorded, and returns the result with RESULT_OK.
     */
    private void onSuccess(UpdateOrderResult result) {
        order.setStatusId(OrderAdapter.SAMPLE_COLLECTED_STATUS);
        // The video is not deleted on this path, because the background upload reads it from
        // videoPath.
        if (!videoPath.equals("")) {
            Toast.makeText(this, "Uploading Video to server", Toast.LENGTH_SHORT).show();
            Data.Builder data = new Data.Builder();
            data.putString("video_path", videoPath);
            data.putString("barcode", barcode);
            data.putString("orderId", order.getOrderId());
            // These details are stored as JSON in a tag of the work request rather than in its
            // input data.
            UploadProgressOrderDetails uploadProgressOrderDetails = new UploadProgressOrderDetails(
                    order.getOrderId(), barcode, order.getPatient().getName(), order.getPatient().getAge(), order.getPatient().getGender(),
                    worklistItem.getCustomerName(), videoPath, Calendar.getInstance().getTime());


            // The upload waits for a connected network and retries with exponential backoff
            // starting at one minute.
            OneTimeWorkRequest uploadFileWorkRequest =
                    //OneTimeWorkRequest runs only once
                    new OneTimeWorkRequest.Builder(FileUploadWorkerManager.class)
                            .addTag(AppConstants.DOUBLE_CONFIRMATION_UPLOAD_VIDEO_TAG)
                            .addTag("Order Details:" + new Gson().toJson(uploadProgressOrderDetails))
                            .setInputData(data.build())
                            .setConstraints(new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build())
                            .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    1,
                                    TimeUnit.MINUTES)
                            .build();

            WorkManager
                    .getInstance(this)
                    .enqueue(uploadFileWorkRequest);
        }
        Intent i = new Intent();
        i.putExtra("update_order_result", result);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void cleanVideo() {
        // A path that no longer exists also produces the Unable to Delete toast, since exists()
        // fails before delete() is tried.
        if (!videoPath.equals("")) {
            File video = new File(videoPath);
            if (video.exists() && video.delete()) {
                Toast.makeText(this, "Deleted Video: " + videoPath, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Unable to Delete Video: " + videoPath, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button, so data is cleared and the
            // caller gets RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a dialog whose OK button only closes it; a null or empty title becomes Alert.
     */
    private void showAlert(String title, String message) {
        if (title == null || title.isEmpty()) {
            title = "Alert";
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onBackPressed() {
        // Leaving discards all collected step data, including the video file, before returning
        // RESULT_CANCELED to the caller.
        cleanData();
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
