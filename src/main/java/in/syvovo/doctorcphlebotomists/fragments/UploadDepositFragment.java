/*
 * Records a bank deposit: the user supplies a slip image from the camera or gallery, enters an
 * amount, may change the date and time, and uploads. Both image sources leave the image in
 * tempFile inside the app's external files directory and show a preview 512 px wide. Before the
 * confirmation dialog appears, validateFields requires that preview and a non-empty amount;
 * confirming runs phleboDeposit, which sends the file, the amount and a date-time string as one
 * request. The date and time pickers report to the hosting activity, cast to
 * CollectionAndDepositActivity, rather than to this fragment. After a successful upload, the
 * alert's OK button leaves the screen.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class UploadDepositFragment extends Fragment {
    private static final String TAG = UploadDepositFragment.class.getName();
    /**
     * Request codes for the two image sources; onActivityResult uses them to tell a camera result
     * from a gallery result.
     */
    private static final int CHOOSE_FROM_GALLERY = 105;
    private static final int REQUEST_FROM_CAMERA = 104;
    private static final int DATE_PICKER_DIALOG_ID = 999;
    private static final int TIME_PICKER_DIALOG_ID = 998;
    private TextView deposit_date_text_view, deposit_time_text_view;
    /**
     * These hold the deposit moment that phleboDeposit sends. month is 0-based as in Calendar,
     * date is the day of the month, and hour is 0 to 23. They are filled from the current time in
     * onCreateView.
     */
    public int date, month, year, hour, minute;
    private ProgressDialog progressDialog;
    /**
     * The image file that gets uploaded. It stays null until an image result arrives. A camera
     * result points it at image.tmp, and a gallery result points it at a new image_picker*.tmp
     * file.
     */
    private File tempFile;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button behaves like the back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflatedLayout = layoutInflater.inflate(R.layout.fragment_upload_deposit, viewGroup, false);
        deposit_date_text_view = (TextView) inflatedLayout.findViewById(R.id.deposit_date_text);
        deposit_time_text_view = (TextView) inflatedLayout.findViewById(R.id.deposit_time_text);

        // Fills the fields from the current time, so if no picker is used, the upload is stamped
        // with the moment this view was created.
        Calendar cal = Calendar.getInstance();
        date = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // Only the text views are formatted here; the fields keep their raw values.
        showDate(date,month,year);
        showTime(hour,minute);
        capturePhotoClickListener(inflatedLayout);
        chooseFromGalleryClickListener(inflatedLayout);
        depositClickListener(inflatedLayout);
        setDateClickListener(inflatedLayout);
        setTimeClickListener(inflatedLayout);
        // The spinner is created here but only configured and shown in phleboDeposit.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return inflatedLayout;
    }

    private void capturePhotoClickListener(View inflatedLayout) {
        LinearLayout takePhotoLabel = (LinearLayout) inflatedLayout.findViewById(R.id.take_photo);
        takePhotoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera app writes the full-size photo to the fixed path from getTempFile(),
                // and onActivityResult reads it back from that same path.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
                startActivityForResult(intent, REQUEST_FROM_CAMERA);
            }
        });
    }

    private void chooseFromGalleryClickListener(View inflatedLayout) {
        LinearLayout chooseImageLabel = (LinearLayout) inflatedLayout.findViewById(R.id.choose_image);

        chooseImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks an item from external image storage; the returned content URI is copied
                // into a temporary file in onActivityResult.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_FROM_GALLERY);
            }
        });
    }


    private void depositClickListener(View inflatedLayout) {
        Button send_deposit = (Button) inflatedLayout.findViewById(R.id.btn_send_deposit_receipt);
        send_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields shows its own alert for each missing part, so the confirmation
                // dialog appears only when an image and an amount are both present.
                if (validateFields())
                    sendDepositConfirmation();
            }
        });
    }

    private void setDateClickListener(View inflatedLayout) {
        deposit_date_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(view);
            }
        });
    }

    private void setTimeClickListener(View inflatedLayout){
        deposit_time_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(view);
            }
        });
        EditText timeText = (EditText) inflatedLayout.findViewById(R.id.deposit_time_text);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SelectTimeFragment newTimeFragment = new SelectTimeFragment();
                newTimeFragment.show(fm, "TimePicker");
            }
        });
    }

    public void setDate(View view) {
        new SelectDateFragment().show(getFragmentManager(), "DatePicker");
    }

    public void setTime(View view) {
        new SelectTimeFragment().show(getFragmentManager(), "TimePicker");
    }

    /**
     * Checks both parts even after the first one fails, so two alerts can appear together. The
     * preview and the amount field are found through the activity, not through this fragment's
     * layout. The amount is only checked for being non-empty, not for being a number.
     */
    private boolean validateFields() {
        boolean is_valid = true;
        ImageView camera_preview = (ImageView) getActivity().findViewById(R.id.camera_preview);
        Drawable imageDraw = camera_preview.getDrawable();

        if (imageDraw == null) {
            showAlert("Please take deposit slip photo or choose from gallery", false);
            is_valid = false;
        }
        EditText tv_deposited_amount = (EditText) getActivity().findViewById(R.id.tv_deposited_amount);
        if (tv_deposited_amount.getText().length() == 0) {
            showAlert("Please enter deposited amount", false);
            is_valid = false;
        }
        return is_valid;
    }

    /**
     * Yes starts the upload and then closes the dialog. No has an empty handler, because an
     * AlertDialog button closes the dialog by itself.
     */
    private void sendDepositConfirmation() {
        ShowConfirmation("Deposit Confirmation",
                "Are you sure you want to deposit?",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        phleboDeposit();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * month indexes the 12-entry array, so 0 shows "Jan" and 11 shows "Dec". Day 5 and month 0
     * show as "5 Jan" followed by the year. A month outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void showDate(int day, int month, int year) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
        deposit_date_text_view.setText(new StringBuilder().append(day).append(" ").append(months[month]).append(" ").append(year));
    }

    /**
     * Formats a 24-hour value as 12-hour text with zero padding. Hour 15 and minute 7 show "03:07
     * PM", hour 12 shows "12:.. PM", and hour 0 stays "00:.. AM". Only the local parameter is
     * changed, so the hour field stays in 24-hour form.
     */
    public void showTime(int hour, int min) {
        String amPm = "AM";
        if (hour>=12) {
            amPm ="PM";
            if(hour>12) hour -= 12;
        }
        deposit_time_text_view.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", min)).append(" ").append(amPm));
    }



    /**
     * Shows the spinner, reads the amount text from the activity's view, wraps tempFile as the
     * multipart file part, and sends the amount and date-time together. The date-time string is
     * built from the fields without padding and with the month shifted to be 1-based. Day 5, month
     * 0, hour 9 and minute 5 give "5/1/" plus the year, then " 9:5". The callbacks dismiss the
     * spinner before showing their alerts.
     */
    private void phleboDeposit() {
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Depositing. Please wait...");
        progressDialog.show();
        EditText depositedAmountText = (EditText) getActivity().findViewById(R.id.tv_deposited_amount);
        String deposited_amount = depositedAmountText.getText().toString();
        TypedFile depositTypedFile = new TypedFile("multipart/form-data", tempFile);
        
        // Local strings shadow the fields, so "this." is needed to read the stored values.
        String date = this.date+"/"+(this.month+1)+"/"+this.year;
        String time = this.hour+":"+this.minute;

        SyvoVoApi.PhlebotomistDepositService phlebotomistDepositService = SyvoVoApi.getRestAdapter(getActivity().getApplicationContext())
                .create(SyvoVoApi.PhlebotomistDepositService.class);
        phlebotomistDepositService.phlebotomistDeposit(depositTypedFile, deposited_amount, date+" "+time, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came
                Log.d(TAG, "success");
                progressDialog.dismiss();
                // The local image file is deleted only after a successful upload answered while the
                // screen is open. Otherwise it is kept.
                tempFile.delete();
                showAlert("Deposited Successfully", true);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return; // the screen was left before the answer came
                progressDialog.dismiss();
                // This default message is kept for network failures, statuses other than 400, and
                // 400 responses without a body.
                String reason = "Error creating deposit. Please contact Support.";
                // For a 400 response with a body, the body is parsed as a JSON object and its
                // "reason" string replaces the default text. A body of {"reason":"Amount
                // mismatch"} therefore shows "Amount mismatch". The leading space in error_line is
                // ignored by the JSON parser.
                if((retrofitError!=null) && (retrofitError.getResponse()!=null) && (retrofitError.getResponse().getBody()!=null) && (retrofitError.getResponse().getStatus() ==400)) {
                    String error_line = " " + new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
                    try {
                        JSONObject result = new JSONObject(error_line);
                        reason = result.getString("reason");
                    } catch (JSONException e) {
                        // A body that is not JSON, or that has no "reason" key, is appended to the
                        // default text after a space.
                        reason += error_line;
                    }
                }
                Log.d(TAG, reason);
                showAlert(reason, false);
            }
        });

    }


    /**
     * Builds a yes/no dialog with the given listeners. Outside touches are turned off after
     * show(), so the dialog closes through a button or the back key.
     */
    private void ShowConfirmation(String title, String message, DialogInterface.OnClickListener yesListener,
                                  DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton(R.string.yes, yesListener);
        adb.setNegativeButton(R.string.no, noListener);
        AlertDialog ad = adb.create();
        ad.show();
        ad.setCanceledOnTouchOutside(false);
    }


    /**
     * Opens a date picker set to today. The hosting activity is cast to
     * CollectionAndDepositActivity to serve as its listener, so showing this from any other
     * activity throws ClassCastException.
     */
    public static class SelectDateFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), (CollectionAndDepositActivity) getActivity(), year, month, day);
        }
    }

    /**
     * Opens a time picker in 12-hour mode, set to the current time. The same listener cast as the
     * date picker applies.
     */
    public static class SelectTimeFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), (CollectionAndDepositActivity) getActivity(), hour, minute,
                    false);
        }
    }

    /**
     * Handles both image sources. tempFile is reassigned only for an OK result, and each path
     * scales the preview to 512 px wide while keeping the aspect ratio.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FROM_CAMERA) {
            if (resultCode == getActivity().RESULT_OK) {
                tempFile = getTempFile();
                FileInputStream is = null;
                try {
                    is = new FileInputStream(tempFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the file could not be opened, the stream is null and decodeStream returns no
                // bitmap, which the check below catches.
                Bitmap bMap = BitmapFactory.decodeStream(is);
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bMap == null) return; // no readable photo was written
                ImageView cameraPreview = (ImageView) getActivity().findViewById(R.id.camera_preview);
                // Scales the preview to 512 px wide while keeping the aspect ratio, so a
                // 2048x1536 image becomes 512x384.
                double ratio = 512.0/bMap.getWidth();
                int height = (int)(bMap.getHeight()*ratio);
                Log.i(TAG,String.valueOf(height));
                bMap = Bitmap.createScaledBitmap(bMap, 512, height, true);
                cameraPreview.setImageBitmap(bMap);
            } else if (resultCode == getActivity().RESULT_CANCELED) {
                Log.i(TAG, "Cancelled");
            } else {
                Log.i(TAG, "Capture Failed");
            }
        }
        // The picked content is copied in 4 KiB chunks into a new temporary file, so the upload
        // does not depend on the content URI staying readable. Copying uses up the stream, so the
        // URI is opened a second time to decode the preview. An exception during the copy returns
        // before any preview is set.
        if (requestCode == CHOOSE_FROM_GALLERY) {
            if (resultCode == getActivity().RESULT_OK) {
                Context applicationContext = getActivity().getApplicationContext();

                InputStream inputStream = null;
                try {
                    inputStream = getActivity().getApplicationContext().getContentResolver().openInputStream(data.getData());
                    OutputStream output = null;
                    try {
                        tempFile = File.createTempFile("image_picker", ".tmp", applicationContext.getExternalFilesDir(null));
                        output = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[4 * 1024]; // or other buffer size
                        int read;

                        while ((read = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }

                        output.flush();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        output.close();
                    }

                    // Reopen the picked image to show its preview
                    inputStream.close();
                    inputStream = getActivity().getApplicationContext().getContentResolver().openInputStream(data.getData());
                    Bitmap bMap = BitmapFactory.decodeStream(inputStream);

                    ImageView cameraPreview = (ImageView) getActivity().findViewById(R.id.camera_preview);
                    // Same scaling as the camera path: 512 divided by the width gives the ratio
                    // that is applied to the height.
                    double ratio = 512.0/bMap.getWidth();
                    int height = (int)(bMap.getHeight()*ratio);
                    Log.i(TAG,String.valueOf(height));
                    bMap = Bitmap.createScaledBitmap(bMap, 512, height, true);
                    cameraPreview.setImageBitmap(bMap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (resultCode == getActivity().RESULT_CANCELED) {
                Log.i(TAG, "Cancelled");
            } else {
                Log.i(TAG, "Image Pick Failed");
            }
        }
    }

    /**
     * Always returns the same image.tmp path in the app's external files directory, so each new
     * camera capture overwrites the previous one.
     */
    private File getTempFile() {
        Context context = getActivity().getApplicationContext();
        File imageDirectory = context.getExternalFilesDir(null);
        return new File(imageDirectory, "image.tmp");
    }


    /**
     * On success the icon shows success and OK leaves the screen through onBackPressed. Otherwise
     * OK only closes the dialog, so the user can correct the input and retry.
     */
    private void showAlert(String msg, final boolean is_success) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (is_success) {
                            getActivity().onBackPressed();
                        }
                    }
                });
        if (is_success){
            dialog.setIcon(R.drawable.ic_alert_success);
        }
        else{
            dialog.setIcon(R.drawable.ic_alert_fail);
        }
        dialog.show();
    }
}
