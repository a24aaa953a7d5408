/*
 * Fills a centre spinner with a blank prompt entry followed by the received centres. Picking a
 * real centre builds a fresh area spinner and a fresh checkable order list for it, so a new pick
 * resets both the chosen area and the checked orders. The checked count is shown through a static
 * text view. onCreate registers that view, the order adapter updates it through setSelectedText,
 * and onDestroy clears it. Confirm checks the centre, then the area, then the orders, and finishes
 * only when all three are present.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.DropoffCenterAdapter;
import in.syvovo.doctorcphlebotomists.adapters.DropoffOrderAdapter;
import in.syvovo.doctorcphlebotomists.adapters.PartnerCenterDropoffAdapter;
import in.syvovo.doctorcphlebotomists.models.PartnerCenterDropoff;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the partner centre, its area and the orders dropped there from the "partner_centers"
 * extra. Confirm returns RESULT_OK with "partner_center", "center_area" and "order_ids"
 * (ArrayList of String); Back returns RESULT_CANCELED.
 */
public class DropoffPickCenterActivity extends AppCompatActivity {

    /**
     * Static so DropoffOrderAdapter can update it; null while no screen is shown.
     */
    private static TextView selectedText;
    private final Context context = this;
    /**
     * Index 0 holds the prompt entry added in onCreate, so spinner position n maps straight to
     * partnerCenters.get(n).
     */
    private final List<PartnerCenterDropoff> partnerCenters = new ArrayList<>();
    /**
     * Null while the prompt row is chosen; confirm relies on this to refuse a missing centre.
     */
    private PartnerCenterDropoff selectedCenter;
    /**
     * Replaced for each picked centre and set to null for the prompt, so select-all does nothing
     * until a centre is chosen.
     */
    private DropoffOrderAdapter dropoffOrderAdapter;
    private Spinner areaSpinner;

    /**
     * Writes, for example, "3 selected" for a count of 3, and does nothing while no screen has
     * registered its view, so callers need not check first.
     */
    public static void setSelectedText(int checkedCount) {
        if (selectedText != null) {
            selectedText.setText(checkedCount + " selected");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropoff_pick_center);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("Pick Partner Center");
        }
        selectedText = (TextView) findViewById(R.id.tvSelectedOrders);
        areaSpinner = (Spinner) findViewById(R.id.spCenterArea);

        // Position 0 is the adapter's prompt row; it must be a non-null item, and the model has
        // no public constructor.
        partnerCenters.add(new Gson().fromJson("{}", PartnerCenterDropoff.class));
        // addAll on the next line fails on a null list, so the caller must always pass the
        // "partner_centers" extra.
        ArrayList<PartnerCenterDropoff> received = getIntent().getParcelableArrayListExtra("partner_centers");
        partnerCenters.addAll(received);
        Spinner centerSpinner = (Spinner) findViewById(R.id.spPartnerCenter);
        centerSpinner.setAdapter(new PartnerCenterDropoffAdapter(context, android.R.layout.simple_spinner_dropdown_item, partnerCenters));
        centerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to null, which hides the details. Position 2 picks the second
                // received centre, because the prompt shifts every index by one.
                showCenter(position == 0 ? null : partnerCenters.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button selectAllButton = (Button) findViewById(R.id.btnSelectAllOrders);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropoffOrderAdapter != null) {
                    dropoffOrderAdapter.selectAllOrderIds();
                    // The count is read back from the adapter after the select-all, so the label
                    // matches what the adapter now holds as checked.
                    setSelectedText(dropoffOrderAdapter.getCheckedOrderIds().size());
                }
            }
        });

        Button confirmButton = (Button) findViewById(R.id.btnConfirmPickCenter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Fills the area spinner and the order list for the picked centre; null (the prompt) hides
     * them.
     */
    private void showCenter(PartnerCenterDropoff center) {
        selectedCenter = center;
        View centerDetails = findViewById(R.id.llCenterDetails);
        if (center == null) {
            dropoffOrderAdapter = null;
            centerDetails.setVisibility(View.GONE);
            return;
        }
        List<String> areas = new ArrayList<>();
        // The placeholder takes area position 0, which confirm treats as no area chosen; the real
        // areas start at position 1.
        areas.add("Select area");
        areas.addAll(center.getCenterAreas());
        areaSpinner.setAdapter(new DropoffCenterAdapter(context, android.R.layout.simple_spinner_dropdown_item, areas, center, "Dropoff"));

        // A new adapter starts with nothing checked, so the label is reset to 0 below.
        dropoffOrderAdapter = new DropoffOrderAdapter(context, R.layout.dropoff_order_item, center.getDropoffOrders());
        ((ListView) findViewById(R.id.lvDropoffOrders)).setAdapter(dropoffOrderAdapter);
        setSelectedText(0);
        centerDetails.setVisibility(View.VISIBLE);
    }

    private void confirm() {
        if (selectedCenter == null) {
            showAlert("Please select a partner center");
            return;
        }
        // Refuses position 0, the "Select area" placeholder, and -1, which means nothing is
        // selected.
        if (areaSpinner.getSelectedItemPosition() <= 0) {
            showAlert("Please select an area");
            return;
        }
        // The adapter is not null here, because showCenter sets selectedCenter and a new adapter
        // together, and the null check above has already passed.
        ArrayList<String> orderIds = dropoffOrderAdapter.getCheckedOrderIds();
        if (orderIds.isEmpty()) {
            showAlert("Please select atleast one order to drop off");
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("partner_center", selectedCenter.getPartnerCenter());
        // The area items are the String list built in showCenter, so the cast holds.
        resultIntent.putExtra("center_area", (String) areaSpinner.getSelectedItem());
        resultIntent.putStringArrayListExtra("order_ids", orderIds);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Only this screen's own view is dropped; a newer screen may already have set its own.
        if (selectedText != null && selectedText.getContext() == this) {
            selectedText = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        // Also runs the platform's default back handling after the result is set.
        super.onBackPressed();
    }
}
