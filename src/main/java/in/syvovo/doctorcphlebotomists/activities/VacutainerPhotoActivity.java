/*
 * Lets the user attach a vacutainer photo to an order and submit it. The photo comes from the
 * camera, which writes a fixed file in the app's external files directory, or from the gallery,
 * whose content is copied into a new temp file. Either way onActivityResult sets tempFile, decodes
 * it, rotates it by its EXIF orientation and shows a 512-pixel-wide preview. Submitting needs a
 * preview and a confirmation, then uploads tempFile and, only once that upload succeeds, sends a
 * second request marking the order as sample collected. The activity finishes with RESULT_OK on
 * server success and with RESULT_CANCELED on back.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.OrderAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class VacutainerPhotoActivity extends AppCompatActivity {

    private static final String TAG = VacutainerPhotoActivity.class.getName();
    /**
     * Holds the activity itself so the anonymous listeners and callbacks can build the REST
     * adapter and reach the content resolver through it.
     */
    private final Context context = this;
    private ProgressDialog mProgressDialog;
    /**
     * The file that is previewed and later uploaded; it is assigned only in onActivityResult after
     * a successful capture or pick, so it stays null until then.
     */
    private File tempFile;
    // Request code for taking a photo with the camera and for choosing a photo from the gallery
    private static final int REQUEST_FROM_CAMERA = 304;
    private static final int CHOOSE_FROM_GALLERY = 305;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacutainer_photo);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Vacutainer photo");
        }

        // get order details from an intent
        Order order = getIntent().getParcelableExtra("order");

        // Each capture targets the same file from getTempFile, so a new photo overwrites the
        // previous capture.
        LinearLayout llTakePhoto = findViewById(R.id.llTakePhoto);
        llTakePhoto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera app saves the full-size image to this file instead
                // of returning a small bitmap in the result intent.
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
                startActivityForResult(intent, REQUEST_FROM_CAMERA);
            }
        });

        LinearLayout llChoosePhoto = findViewById(R.id.llChoosePhoto);
        llChoosePhoto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection returns the chosen image's content
                // URI in the result data, which the gallery branch of onActivityResult reads.
                Intent intent = new Intent(
                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Launches the Gallery.
                startActivityForResult(intent, CHOOSE_FROM_GALLERY);
            }
        });

        // init progress dialog
        mProgressDialog = new ProgressDialog(VacutainerPhotoActivity.this);
        // The spinner cannot be dismissed by touching outside it, so it stays up until one of the
        // request callbacks dismisses it.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Updating order. Please wait...");

        Button btnSubmitOrder = findViewById(R.id.btnSubmitOrder);
        btnSubmitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is sent unless a preview image is present; validateFields shows its own
                // prompt otherwise.
                if(validateFields()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle("Upload Confirmation");
                    builder.setMessage("Are you sure you want to upload vacutainer photo?");

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shown before the upload and dismissed in the upload failure callback
                            // or in either callback of the follow-up status update, so it spans
                            // both requests.
                            mProgressDialog.show();
                            SyvoVoApi.UpdateOrderService updateOrderService = SyvoVoApi
                                    .getRestAdapter(context)
                                    .create(SyvoVoApi.UpdateOrderService.class);
                            // The current tempFile, whether from the camera or the gallery, is
                            // sent as a multipart/form-data part with the order id from the
                            // launching intent.
                            TypedFile typedFile = new TypedFile("multipart/form-data", tempFile);

                            updateOrderService.updateVacutainerPhoto(
                                    typedFile, order.getOrderId(), new Callback<Object>() {
                                        @Override
                                        public void success(Object result, Response response) {
                                            // The status update is chained inside the upload's
                                            // success callback, so the order is marked as sample
                                            // collected only after the photo has been accepted.
                                            SyvoVoApi.UpdateOrderService updateOrderService =
                                                    SyvoVoApi.getRestAdapter(context)
                                                            .create(SyvoVoApi
                                                                    .UpdateOrderService.class);
                                            // Sets the order to
                                            // OrderAdapter.SAMPLE_COLLECTED_STATUS with a fixed
                                            // remark; the null and false arguments are passed as
                                            // they stand.
                                            updateOrderService.updateOrder(
                                                    order.getOrderId(),
                                                    OrderAdapter.SAMPLE_COLLECTED_STATUS,
                                                    "Test completed by phlebotomist",
                                                    null,
                                                    null,
                                                    false,
                                                    null,
                                                    new Callback<UpdateOrderResult>() {
                                                        @Override
                                                        public void success(
                                                                UpdateOrderResult updateOrderResult,
                                                                Response response) {
                                                            // dismiss progress dialog
                                                            mProgressDialog.dismiss();

                                                            // A refusal by the server arrives as a successful
                                                            // HTTP call with getSuccess false; its message is
                                                            // shown and the activity stays open so the user can
                                                            // submit again.
                                                            if(updateOrderResult.getSuccess()){
                                                                Intent intent = new Intent();
                                                                intent.putExtra(
                                                                        "update_order_result",
                                                                        updateOrderResult);
                                                                // The caller receives the parsed result under the
                                                                // key "update_order_result" before the activity
                                                                // closes with the slide transition.
                                                                setResult(RESULT_OK, intent);
                                                                finish();
                                                                overridePendingTransition(
                                                                        R.anim.trans_right_in,
                                                                        R.anim.trans_right_out);
                                                            }else{
                                                                // showAlert
                                                                showAlert(
                                                                        updateOrderResult
                                                                                .getMessage(),
                                                                        false);
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            // dismiss progress dialog
                                                            mProgressDialog.dismiss();

                                                            // showAlert
                                                            showAlert(
                                                                    "Oops.\n" +
                                                                    ":( Something went wrong on " +
                                                                            "the" +
                                                                    " server.", false);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // Only the upload failure is logged; the status update
                                            // failure below just shows the same alert.
                                            Log.e(TAG, error.toString());
                                            // dismiss progress dialog
                                            mProgressDialog.dismiss();
                                            // showAlert
                                            showAlert(
                                                    "Oops.\n" +
                                                    ":( Something went wrong on the server.",
                                                    false);
                                        }
                                    });
                        }
                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Applied after show, so the confirmation closes only through its Yes or No
                    // buttons rather than an outside tap.
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    /**
     * Returns true when the preview view holds any drawable; otherwise it shows a prompt and
     * returns false.
     */
    private boolean validateFields(){
        boolean flag = false;
        ImageView ivImagePreview = findViewById(R.id.ivImagePreview);
        Drawable drawable = ivImagePreview.getDrawable();

        if(drawable == null){
            showAlert("Please take vacutainer photo or choose from gallery", false);
        }else{
            flag = true;
        }

        return flag;
    }

    /**
     * Always resolves to the same path, image.tmp in the app-specific external files directory;
     * the camera writes it and the camera branch of onActivityResult reads it back.
     */
    private File getTempFile(){
        Context context = getApplicationContext();
        return new File(context.getExternalFilesDir(null), "image.tmp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        switch (requestCode) {
            case REQUEST_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Child Activity Completed Successfully
                    tempFile = getTempFile();
                    FileInputStream fis = null;
                    try {
                        // If the file cannot be opened the trace is printed and fis stays null;
                        // opening it again through the content resolver below then throws, and
                        // that catch leaves the preview unchanged.
                        fis = new FileInputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The image is decoded again below so that it can be rotated; the preview height
                    // comes from the rotated image.
                    Bitmap bm = BitmapFactory.decodeStream(fis);
                    try {
                        // This will read the image and store in a temporary object
                        Bitmap decodedBitmap, rotatedBitmap;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Uri imageUri = Uri.fromFile(tempFile);
                        // Decodes the captured file again through its file URI; this decoded
                        // bitmap is the one rotated and previewed.
                        decodedBitmap = BitmapFactory.decodeStream(this.context.
                                        getContentResolver().
                                        openInputStream(imageUri),
                                null,
                                options);
                        // The same file URI is used to read the EXIF orientation, so a photo saved
                        // sideways with a rotation tag is shown upright.
                        rotatedBitmap = rotateImageIfRequired(this.context, decodedBitmap, imageUri);

                        ImageView ivImagePreview = findViewById(R.id.ivImagePreview);
                        // The preview width is fixed and the height keeps the rotated image's aspect
                        // ratio. For example, 4000x3000 gives 3000 * (512 / 4000) = 384, so the
                        // preview is 512x384.
                        int ivWidth = 512;
                        int ivHeight = (int) (rotatedBitmap.getHeight() * ((double) ivWidth / rotatedBitmap.getWidth()));
                        Log.i(TAG, String.valueOf(ivHeight));
                        // Only the filtered, scaled copy is placed in the preview view.
                        ivImagePreview.setImageBitmap(Bitmap.createScaledBitmap(rotatedBitmap,
                                ivWidth, ivHeight, true));
                    } catch (Exception e) {
                        // Any failure here, including a null bitmap from a failed decode reaching
                        // getHeight, is printed and the preview keeps its previous image.
                        e.printStackTrace();
                    }
                }
                else if (resultCode == RESULT_CANCELED) {
                    // Child Activity cancelled
                    Log.i(TAG, "Cancelled");
                }
                else{
                    // Capture Failed
                    Log.i(TAG, "Capture Failed");
                }
                break;
            case CHOOSE_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    // Child Activity Completed Successfully
                    InputStream inputStream = null;
                    OutputStream fOut = null;
                    try {
                        // Opens the picked image's content URI so its bytes can be copied into a
                        // local file.
                        inputStream = getApplicationContext().getContentResolver()
                                .openInputStream(data.getData());
                        try {
                            //initialize our temp file
                            tempFile = File.createTempFile("image_picker", ".tmp",
                                    this.context.getExternalFilesDir(null));
                            //open an output stream to that file
                            fOut = new FileOutputStream(tempFile);
                            //get byte to be read/written to file
                            byte[] buffer = new byte[4096];
                            int bufferReadResult;
                            //copy bytes from one stream to another
                            while ((bufferReadResult = inputStream.read(buffer)) != -1) {
                                fOut.write(buffer, 0, bufferReadResult);
                            }
                            fOut.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed copy returns before any decoding, so the preview is not
                            // updated for this pick.
                            return;
                        } finally {
                            fOut.close();
                        }
                        // The picked content is opened a second time because the first stream was
                        // consumed by the copy; this second stream is the one closed in the
                        // finally block.
                        inputStream = getApplicationContext().getContentResolver()
                                .openInputStream(data.getData());
                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        // This will read the image and store in a temporary object
                        Bitmap decodedBitmap, rotatedBitmap;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding and the EXIF lookup both use the copied file rather than the
                        // picked URI.
                        Uri imageUri = Uri.fromFile(tempFile);
                        decodedBitmap = BitmapFactory.decodeStream(this.context.
                                        getContentResolver().
                                        openInputStream(imageUri),
                                null,
                                options);
                        rotatedBitmap = rotateImageIfRequired(this.context, decodedBitmap, imageUri);

                        ImageView ivImagePreview = findViewById(R.id.ivImagePreview);
                        // The preview is sized as in the camera branch: 512 pixels wide, with the
                        // height keeping the rotated image's aspect ratio.
                        int ivWidth = 512;
                        int ivHeight = (int) (rotatedBitmap.getHeight() * ((double) ivWidth / rotatedBitmap.getWidth()));
                        Log.i(TAG, String.valueOf(ivHeight));
                        ivImagePreview.setImageBitmap(Bitmap.createScaledBitmap(rotatedBitmap,
                                ivWidth, ivHeight, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally{
                        try {
                            // Null when the picked content could not be opened.
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (resultCode == RESULT_CANCELED) {
                    // Child Activity cancelled
                    Log.i(TAG, "Cancelled");
                }
                else{
                    // Capture Failed
                    Log.i(TAG, "Image Pick Failed");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rotate an image if required.
     * @param img The image bitmap
     * @param selectedImage Image URI
     * @return The resulted Bitmap after manipulation
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        // The stream is opened on every call but is only handed to ExifInterface on API levels
        // above Marshmallow.
        InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        // Above Marshmallow the EXIF data is read from the stream; on older levels it is read from
        // the URI's path, which here is a file path because both callers pass file URIs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ei = new ExifInterface(inputStream);
        else
            ei = new ExifInterface(selectedImage.getPath());

        // A missing orientation tag counts as normal, so the bitmap comes back unrotated.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                // Mirrored, transposed and any other orientation values fall through here and
                // return the same bitmap object.
                return img;
        }
    }

    /**
     * Rotate an image by the given degree.
     * @param img The image bitmap
     * @param degree The degree to rotate the image
     * @return The resulted Bitmap after manipulation
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        // postRotate turns by the given degrees clockwise around the origin; createBitmap then
        // fits the result into a new bitmap, so 90 degrees turns a 4000x3000 input into 3000x4000.
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap.
        img.recycle();
        return rotatedImg;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home item is handled here; every other item goes to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Reached from both the back key and the home item, so both report RESULT_CANCELED with an
     * empty intent and leave with the slide transition.
     */
    @Override
    public void onBackPressed() {
        // send RESULT_CANCELED
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    /**
     * Shows an alert dialog
     * @param message Message to be displayed on the alert dialog
     * @param is_success Whether the show alert is for success or error
     */
    private void showAlert(String message, boolean is_success){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do
                    }
                });

        // is_success only picks the success or failure icon; the OK button just closes the dialog.
        if(is_success){
            builder.setIcon(R.drawable.ic_alert_success);
        }else{
            builder.setIcon(R.drawable.ic_alert_fail);
        }

        builder.show();
    }
}
