/*
 * Builds one row per vacutainer with a single upper-case barcode field, a circle in the
 * vacutainer's colour and a camera icon that opens BarcodeScannerActivity. The field is prefilled
 * from the first saved barcode whose colour matches. Each row is inflated fresh on every getView
 * call, so each click listener captures only that call's position.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.BarcodeScannerActivity;
import in.syvovo.doctorcphlebotomists.models.Barcode;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;

import java.util.List;

public class BarcodeScanAdapter extends ArrayAdapter<Vacutainer> {

    private List<Vacutainer> vacutainers;
    private List<Barcode> barcodes;

    public BarcodeScanAdapter(Context context, int resource, List<Vacutainer> vacutainers, List<Barcode> barcodes) {
        super(context,resource,vacutainers);
        this.vacutainers = vacutainers;
        this.barcodes = barcodes;
    }

    /**
     * Returns the list given to the constructor, which is the same list backing the adapter.
     */
    public List<Vacutainer> getVacutainers(){
        return vacutainers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View barcodeInflaterConvertView = inflater.inflate(R.layout.barcode_scan_item, null);

        EditText etBarcode = (EditText) barcodeInflaterConvertView.findViewById(R.id.etScanBarcode);
        // AllCaps becomes the field's only input filter, so typed letters are stored upper case.
        etBarcode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        LinearLayout ll = (LinearLayout) barcodeInflaterConvertView.findViewById(R.id.llScanBarcode);
        View circle = new View(getContext());
        circle.setBackgroundResource(R.drawable.vacutainer_circle);

        // mutate() keeps the colour change local to this row's circle instead of the shared
        // drawable state.
        LayerDrawable bgDrawable = (LayerDrawable) circle.getBackground().mutate();
        final GradientDrawable outerCircle = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.outer_ring);
        final GradientDrawable innerCircle = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.inner_circle);

        String hex = getItem(position).getColor();

        // The first barcode with an exactly equal hex colour wins. A vacutainer with no match
        // leaves the field empty.
        if(!barcodes.isEmpty()){
            for(Barcode barcode: barcodes){
                if(barcode.getHexColour().equals(hex)){
                    etBarcode.setText(barcode.getBarcode());
                    break;
                }
            }
        }

        // Color.parseColor needs the "#" prefix, which the stored colour lacks, and it throws
        // IllegalArgumentException on text it cannot parse.
        outerCircle.setColor(Color.parseColor("#" + hex));
        innerCircle.setColor(Color.parseColor("#" + hex));

        // Only an exact upper-case "FFFFFF" gets the 1px black stroke that outlines a white
        // circle.
        if(hex.equals("FFFFFF")){
            outerCircle.setStroke(1, barcodeInflaterConvertView.getResources().getColor(R.color.black));
            innerCircle.setStroke(1, barcodeInflaterConvertView.getResources().getColor(R.color.black));
        }

        float densityMultiplier = getContext().getResources().getDisplayMetrics().density;
        // 20dp in pixels, rounded by adding 0.5 before truncating. Density 3.0 gives 60.5, so 60.
        int px = (int) ((20 * densityMultiplier) + 0.5f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px,px);
        layoutParams.setMargins(0,0,0,0);
        circle.setLayoutParams(layoutParams);
        ll.addView(circle);

        ImageView scanBarcode = (ImageView) barcodeInflaterConvertView.findViewById(R.id.imgScanBarcode);
        final Integer index = position;
        scanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BarcodeScannerActivity.class);
                // The row index travels as the "index" extra and request code 111 identifies the
                // scan result. The view's context must be an Activity for the cast.
                intent.putExtra("index", index);
                ((Activity) view.getContext()).startActivityForResult(intent, 111);
            }
        });

        return barcodeInflaterConvertView;
    }

}
