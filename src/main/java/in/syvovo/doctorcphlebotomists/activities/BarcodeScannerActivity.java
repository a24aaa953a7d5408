/*
 * Scans a barcode with the camera and returns its value, a still picture and the caller's index.
 * onResume schedules initialiseDetectorsAndSources 30 ms later on a Timer thread. That method
 * builds a detector and a camera source and starts the source when camera permission is granted.
 * It then reads the source's internal Camera by reflection to drive a repeating auto-focus loop.
 * The first frame that contains a barcode triggers one still capture, written to a temp file. The
 * result is then posted to the UI thread, returned as RESULT_OK and the activity finishes. The
 * capturing flag and mCamera are shared by the detector thread, the camera callbacks and the
 * lifecycle methods.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import in.syvovo.doctorcphlebotomists.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class BarcodeScannerActivity extends Activity {
    /**
     * Request code sent along with the camera permission request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private static final String TAG = BarcodeScannerActivity.class.getName();
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    String scannedBarcode = "";
    private CameraSource cameraSource;
    /**
     * Taken from the caller's "index" extra (0 if absent) and returned unchanged with the result,
     * so the caller can tell which slot the scan was for.
     */
    private Integer index;

    /**
     * The Camera held inside cameraSource, filled by cameraFocus through reflection. It is null
     * before that and after onPause, and the auto-focus loop stops while it is null.
     */
    Camera mCamera;
    private Handler mAutoFocusHandler;
    /** Set while a still capture is running, so frames that follow ask for no second one. */
    private volatile boolean capturing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);
        index = getIntent().getIntExtra("index", 0);
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
        mAutoFocusHandler = new Handler();

    }

    private void initialiseDetectorsAndSources() {
        // A capture cut short by onPause never reports back; the new camera source starts afresh.
        capturing = false;

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // Asks for a 1920x1080 preview; detection runs on the frames of this source.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .build();

        // Starts at once when permission is already granted; otherwise it only asks for it.
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
                cameraFocus(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Restarts the source and focus whenever the preview surface is created again.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (ActivityCompat.checkSelfPermission(BarcodeScannerActivity.this,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                        cameraFocus(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else {
                        ActivityCompat.requestPermissions(BarcodeScannerActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // A surface change starts one auto-focus, which the callback below keeps
                // repeating.
                if (mCamera != null) {
                    mCamera.autoFocus(autoFocusCB);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mCamera != null) {
                    mCamera.cancelAutoFocus();
                    mCamera.stopPreview();
                }
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {
                Log.i(TAG, "To prevent memory leaks. Scanner has been stopped");
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no barcode are ignored. A non-empty frame triggers a still capture
                // unless one is already running.
                if (barcodes.size() != 0 && !capturing) {
                    capturing = true;
                    // Passing null skips a shutter callback; only the picture bytes are used.
                    cameraSource.takePicture(null, new CameraSource.PictureCallback() {

                        @Override
                        public void onPictureTaken(byte[] bytes) {
                            // Always the same file name, so each capture overwrites the previous
                            // image.
                            File pictureFile = getTempFile();
                            if (pictureFile == null) {
                                return;
                            }
                            // A failed write returns no result, and the next frame with a
                            // barcode captures again.
                            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                                fos.write(bytes);
                            } catch (IOException e) {
                                capturing = false;
                                return;
                            }

                            // The frame and picture arrive off the UI thread, so view updates and
                            // finishing are posted to the text view.
                            txtBarcodeValue.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The value comes from the first barcode in the frame that
                                    // triggered the capture, not from the still picture.
                                    scannedBarcode = barcodes.valueAt(0).displayValue;
                                    txtBarcodeValue.setText(scannedBarcode);
                                    if (mCamera != null) {
                                        mCamera.cancelAutoFocus();
                                        mCamera.stopPreview();
                                    }
                                    playSound();
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("scanned_barcode", scannedBarcode);
                                    returnIntent.putExtra("index", index);
                                    returnIntent.putExtra("pictureFile", pictureFile);
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                }
                            });
                        }
                    });
                }

            }

        });
    }

    /**
     * Returns "image.tmp" in the app's external files directory.
     */
    private File getTempFile() {
        Context context = getApplicationContext();
        return new File(context.getExternalFilesDir(null), "image.tmp");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera and clears mCamera, which ends the auto-focus loop because
        // doAutoFocus checks for null. A RuntimeException from cancelAutoFocus is swallowed so
        // that release still runs.
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e){

            }
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 30 ms delay runs initialisation on the timer thread, so the toast has to be sent
        // back to the UI thread.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                initialiseDetectorsAndSources();
                BarcodeScannerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BarcodeScannerActivity.this, "Scan the Barcode", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }, 30);
    }

    private void playSound() {
        // The tone plays for 200 ms.
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        // Alarm stream at maximum volume, so the beep can be heard even when media volume is low.
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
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

    @Override
    public void onBackPressed() {
        // Cancelling returns no extras, so the caller gets no barcode, index or file.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    //Auto Focus Stuffs Starts here

    private Runnable doAutoFocus = new Runnable() {
        // Runs on mAutoFocusHandler's thread; a RuntimeException from autoFocus is ignored, and
        // the loop then ends because no callback follows.
        public void run() {
            if (mCamera != null) {
                try {
                    mCamera.autoFocus(autoFocusCB);
                } catch (RuntimeException e) {

                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each focus result, success or not, schedules the next attempt 1000 ms later, so
            // focus repeats about once a second while mCamera is set.
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * Scans CameraSource's declared fields for the first one of type Camera, reads it by
     * reflection, stores it in mCamera and starts auto-focus. It returns true only when that
     * camera is non-null, and false before the source has opened one.
     */
    private boolean cameraFocus(@NonNull CameraSource cameraSource, @NonNull String focusMode) {

        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {

            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    mCamera = camera;
                    if (camera != null) {
                        camera.autoFocus(autoFocusCB);
                        return true;
                    }
                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first Camera-typed field even if reading it failed.
                break;
            }
        }
        return false;
    }
}
