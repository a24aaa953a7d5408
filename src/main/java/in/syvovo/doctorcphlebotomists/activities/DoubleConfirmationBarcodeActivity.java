/*
 * Checks a barcode by manual re-entry before the parent screen accepts it. When the intent carries
 * a scanned barcode, the page shows the first vacutainer's color swatch and the scanned section,
 * and one typed value must equal the scan. Without one, a second input appears and the two typed
 * values must match. Save returns RESULT_OK with barcode_matched and the typed value, while the
 * scan icon and back return RESULT_CANCELED, the scan icon adding restart_video_activity so the
 * parent reopens the scanner.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;

public class DoubleConfirmationBarcodeActivity extends AppCompatActivity {

    EditText etManualBarcode;
    EditText etSecondManualBarcode;
    private final Context context = this;
    private Order order;
    private String barcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_confirmation_barcode);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Verify Barcode");
        }
        etManualBarcode = (EditText) findViewById(R.id.etManualBarcode);
        etSecondManualBarcode = (EditText) findViewById(R.id.etSecondManualBarcode);
        Intent intent = getIntent();
        order = intent.getParcelableExtra("order");
        barcode = intent.getStringExtra("barcode");
        if (barcode != null && !barcode.equals("")) {
            setVacutainerColor();
            LinearLayout llScannedBarcode = (LinearLayout) findViewById(R.id.llScannedBarcode);
            llScannedBarcode.setVisibility(View.VISIBLE);
        } else {
            TextView txtSecondManualBarcodeLabel = (TextView) findViewById(R.id.txtSecondManualBarcodeLabel);
            txtSecondManualBarcodeLabel.setVisibility(View.VISIBLE);
            etSecondManualBarcode.setVisibility(View.VISIBLE);
        }

        ImageView imgScanBarcode = (ImageView) findViewById(R.id.imgScanBarcode);
        imgScanBarcode.setOnClickListener(view -> {
            Intent i = new Intent();
            i.putExtra("restart_video_activity", true);
            setResult(RESULT_CANCELED, i);
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        });

        Button btnSaveBarCodes = (Button) findViewById(R.id.btnSaveBarcodes);
        btnSaveBarCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verifyBarcodes()) {
                    onSuccess();
                } else {
                    showAlert("Error", "The barcodes don't match with each other. Please re-enter the barcode and re-scan if required.");
                }
            }
        });

    }

    /**
     * Draws a 20dp circle filled with the first vacutainer's color. The color is stored without
     * the hash, so FF0000 is parsed as #FF0000, and white also gets a one-pixel black stroke so it
     * stays visible.
     */
    private void setVacutainerColor() {
        Vacutainer vacutainer = order.getOrderItems().get(0)
                .getVacutainers().get(0);
        View view = new View(context);
        LinearLayout llVacutainerColor = (LinearLayout) findViewById(R.id.llVacutainerColor);
        view.setBackgroundResource(R.drawable.vacutainer_circle);
        // mutate() gives this view its own drawable state, so recoloring it does not affect other
        // users of the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) view.getBackground().mutate();
        GradientDrawable o_circle = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.outer_ring);
        GradientDrawable i_circle = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.inner_circle);
        String color = vacutainer.getColor();
        o_circle.setColor(Color.parseColor("#" + color));
        i_circle.setColor(Color.parseColor("#" + color));
        if(color.equals("FFFFFF")) {
            o_circle.setStroke(1,  getResources().getColor(R.color.black));
            i_circle.setStroke(1,  getResources().getColor(R.color.black));
        }
        // Converts 20dp to pixels, rounding to the nearest value: density 2.625 gives 52.5 + 0.5,
        // which truncates to 53.
        int size = (int) ((20 * context.getResources().getDisplayMetrics().density) + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(layoutParams);
        llVacutainerColor.addView(view);
    }

    private boolean verifyBarcodes() {
        if (barcode == null || barcode.equals("")) {
            // Two empty fields are equal but are no barcode, so they do not count as a match.
            return etManualBarcode.getText().length() > 0
                    && etManualBarcode.getText().toString().equals(etSecondManualBarcode.getText().toString());
        }
        // The comparison is exact and case-sensitive: ABC123 typed against a scanned abc123 fails.
        return etManualBarcode.getText().toString().equals(barcode);
    }

    private void onSuccess() {
        Intent i = new Intent();
        i.putExtra("barcode_matched", true);
        // The typed value is returned; it equals the scan when one existed, and the parent stores
        // it as its barcode.
        i.putExtra("barcode", etManualBarcode.getText().toString());
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // A plain cancel without restart_video_activity only makes the parent clear its data.
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
