/*
 * Shows an image passed in by URI beside the patient name from the launching intent and asks the
 * user to confirm that it is the right Aadhar picture. Either button ends the activity with a
 * result whose boolean extra "confirmed" records the answer, and the Yes path also sends back the
 * image URI.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;

public class AadharGalleryFilePreview extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aadhar_gallery_file_preview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Aadhar Upload");
        }

        Intent intent = getIntent();
        String patientNameString = intent.getStringExtra("patientNameString");
        TextView textView = (TextView) findViewById(R.id.tvPatientName);
        // A missing patientNameString extra is joined in as the text "null".
        textView.setText("Aadhar for: " + patientNameString);

        // The image comes in as the launching intent's data URI and is kept final so the Yes
        // handler can send the same URI back.
        final Uri imageUri = intent.getData();
        ImageView imageView = (ImageView) findViewById(R.id.imgAadharPhoto);
        imageView.setImageURI(imageUri);

        Button btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * set result from activity,
                 * set uri of selected image
                 * set confirmed flag true.
                 */
                Intent returnIntent = new Intent();
                // Both buttons report RESULT_OK, so the caller can tell them apart only by the
                // confirmed extra, and only the Yes result carries the image URI as its data.
                setResult(RESULT_OK, returnIntent);

                returnIntent.setData(imageUri);

                returnIntent.putExtra("confirmed", true);
                finish();
            }
        });

        Button btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * set result from activity,
                 * set confirmed flag to false.
                 */
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);

                returnIntent.putExtra("confirmed", false);
                finish();
            }
        });
    }
}
