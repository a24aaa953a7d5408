package in.syvovo.doctorcphlebotomists.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Records the collection video with the device's camera app into
 * getExternalFilesDir(null)/<millis>.mp4 (FlushVideoWorkerManager reads the name as epoch ms) and
 * returns its absolute path under "video_path" with RESULT_OK. The file is kept: the caller
 * uploads it later or deletes it. Anything else returns RESULT_CANCELED.
 */
public class DoubleConfirmationVideoActivity extends AppCompatActivity {

    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen keeps waiting for the camera app it already started.
        if (savedInstanceState != null) {
            videoFile = (File) savedInstanceState.getSerializable("video");
            return;
        }
        videoFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("video", videoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("video_path", videoFile.getAbsolutePath());
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
