/*
 * Builds one row per vacutainer in which the barcode is entered twice, once in a barcode field and
 * once in a confirmation field. Both fields force upper case. Any edit to either field compares
 * the two, flags the confirmation field while they differ, and reports both values with the row
 * position to the activity's setScannedBarcodes. Rows are prefilled from a saved barcode whose
 * colour matches the vacutainer's, and that colour is shown as a circle. Camera icons start
 * BarcodeScannerActivity for either field, carrying the row index.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.BarcodeScannerActivity;
import in.syvovo.doctorcphlebotomists.activities.ScanBarcodeActivity;
import in.syvovo.doctorcphlebotomists.models.Barcode;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;

import java.util.List;

public class BarcodeDoubleScanAdapter extends ArrayAdapter<Vacutainer> {

    private List<Vacutainer> vacutainers;
    private List<Barcode> barcodes;
    private ScanBarcodeActivity activity;

    /**
     * The activity is kept separately from the context because it is the object that receives
     * setScannedBarcodes calls.
     */
    public BarcodeDoubleScanAdapter(Context context, ScanBarcodeActivity activityScan, int resource, List<Vacutainer> vacutainers, List<Barcode> barcodes) {
        super(context,resource,vacutainers);
        this.vacutainers = vacutainers;
        this.barcodes = barcodes;
        this.activity = activityScan;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View barcodeInflaterConvertView = inflater.inflate(R.layout.barcode_double_scan_item, null);

        final EditText etDoubleScanBarcode = (EditText) barcodeInflaterConvertView.findViewById(R.id.etDoubleScanBarcode);
        // setFilters replaces any filters from the layout, leaving AllCaps as the only one, so
        // typed letters are stored upper case before the two values are compared.
        etDoubleScanBarcode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        final EditText etConfirmDoubleScanBarcode = (EditText) barcodeInflaterConvertView.findViewById(R.id.etConfirmDoubleScanBarcode);
        etConfirmDoubleScanBarcode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        etDoubleScanBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit, including setText during prefill, so the activity always
            // holds the latest pair for this position even when the two do not match.
            @Override
            public void afterTextChanged(Editable s) {
                String barcodeNumber = etDoubleScanBarcode.getText().toString();
                String confirmbarcodeNumber = etConfirmDoubleScanBarcode.getText().toString();
                // The comparison is exact and case-sensitive, but both fields are already upper
                // case. Two empty fields count as matching.
                if(barcodeNumber.equals(confirmbarcodeNumber)){
                    etConfirmDoubleScanBarcode.setError(null);
                }else{
                    etConfirmDoubleScanBarcode.setError("Entered barcode and Confirmation barcode should be same");
                }
                activity.setScannedBarcodes(position,barcodeNumber,confirmbarcodeNumber);
            }
        });

        // Mirrors the first watcher, so the check and the report happen whichever field changes.
        etConfirmDoubleScanBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String barcodeNumber = etDoubleScanBarcode.getText().toString();
                String confirmbarcodeNumber = etConfirmDoubleScanBarcode.getText().toString();
                if(barcodeNumber.equals(confirmbarcodeNumber)){
                    etConfirmDoubleScanBarcode.setError(null);
                }else{
                    etConfirmDoubleScanBarcode.setError("Entered barcode and Confirmation barcode should be same");
                }
                activity.setScannedBarcodes(position,barcodeNumber,confirmbarcodeNumber);
            }
        });

        LinearLayout ll = (LinearLayout) barcodeInflaterConvertView.findViewById(R.id.llDoubleScanBarcode);
        View circle = new View(getContext());
        circle.setBackgroundResource(R.drawable.vacutainer_circle);

        // mutate() gives this circle its own drawable state, so recolouring it does not change
        // circles in other rows built from the same resource.
        LayerDrawable bgDrawable = (LayerDrawable) circle.getBackground().mutate();
        final GradientDrawable outerCircle = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.outer_ring);
        final GradientDrawable innerCircle = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.inner_circle);

        String hex = getItem(position).getColor();

        // Only the first barcode whose hex colour equals this vacutainer's colour is used. Filling
        // the first field fires its watcher while the confirmation is still empty, which briefly
        // sets the error. Filling the second field then clears it and reports the matching pair.
        if(!barcodes.isEmpty()){
            for(Barcode barcode: barcodes){
                if(barcode.getHexColour().equals(hex)){
                    etDoubleScanBarcode.setText(barcode.getBarcode());
                    etConfirmDoubleScanBarcode.setText(barcode.getBarcode());
                    break;
                }
            }
        }

        // The stored colour has no leading "#", so one is added before parsing. Color.parseColor
        // throws IllegalArgumentException on any text it cannot parse.
        outerCircle.setColor(Color.parseColor("#" + hex));
        innerCircle.setColor(Color.parseColor("#" + hex));

        // Only an exact upper-case "FFFFFF" gets the 1px black stroke, so a white circle's edge
        // can be seen.
        if(hex.equals("FFFFFF")){
            outerCircle.setStroke(1, barcodeInflaterConvertView.getResources().getColor(R.color.black));
            innerCircle.setStroke(1, barcodeInflaterConvertView.getResources().getColor(R.color.black));
        }

        float densityMultiplier = getContext().getResources().getDisplayMetrics().density;
        // Converts 20dp to pixels by adding 0.5 before truncating. At density 2.0 that is 40.5,
        // giving 40; at 1.5 it is 30.5, giving 30.
        int px = (int) ((20 * densityMultiplier) + 0.5f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px,px);
        layoutParams.setMargins(0,0,0,0);
        circle.setLayoutParams(layoutParams);
        ll.addView(circle);

        ImageView scanBarcode = (ImageView) barcodeInflaterConvertView.findViewById(R.id.imgDoubleScanBarcode);
        // Boxed once and captured by both click listeners, so each scan result can be tied back to
        // this row.
        final Integer index = position;
        scanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BarcodeScannerActivity.class);
                // The view's context must be an Activity for the cast. Request code 111 marks a
                // scan for the barcode field, and 112 below marks one for the confirmation field,
                // so the two results can be told apart.
                intent.putExtra("index", index);
                ((Activity) view.getContext()).startActivityForResult(intent, 111);
            }
        });

        ImageView confirmScanBarcode = (ImageView) barcodeInflaterConvertView.findViewById(R.id.imgConfirmDoubleScanBarcode);
        confirmScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BarcodeScannerActivity.class);
                intent.putExtra("index", index);
                ((Activity) view.getContext()).startActivityForResult(intent, 112);
            }
        });

        return barcodeInflaterConvertView;
    }

}
