package in.syvovo.doctorcphlebotomists.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;

/**
 * Asks for a selfie and takes it with CustomCameraActivity. The photo goes back under
 * "pictureFile" with RESULT_OK; Back returns RESULT_CANCELED.
 */
public class AskToUploadPictureActivity extends AppCompatActivity {

    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_to_upload_picture);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Upload Picture");
        }

        Button btnTakePicture = (Button) findViewById(R.id.btnTakePicture);
        btnTakePicture.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, CustomCameraActivity.class), REQUEST_PICTURE);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves the prompt open for another try.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("pictureFile", data.getSerializableExtra("image"));
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
