/*
 * Shows one order's patient details above a list with one row per vacutainer, where each barcode
 * is entered or scanned twice. On confirmation it marks the order as sample collected on the
 * server and sends a color-to-barcode mapping. setScannedBarcodes stores each row's entry and
 * confirmation values by row index, and verifyScannedBarcodes classifies those pairs when the
 * confirm button is pressed. Scanner results come back through onActivityResult and are written
 * into the matching row's field. The update callback dismisses the shared progress dialog, then
 * either returns the result to the caller and finishes or shows an alert.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.PhleboApplication;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.BarcodeDoubleScanAdapter;
import in.syvovo.doctorcphlebotomists.adapters.OrderAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Barcode;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScanBarcodeActivity extends Activity {
    private static final String TAG = ScanBarcodeActivity.class.getName();
    private Order order;
    private ArrayList<Vacutainer> vacutainers;
    private ArrayList<Barcode> barcodes;
    /**
     * Each pair holds the entry value (first) and the confirmation value (second) for one row.
     * Index i lines up with list row i and with vacutainers.get(i), which both the error report
     * and the mapping rely on.
     */
    private ArrayList<Pair<String, String>> scannedBarcodes;
    ListView lvScanBarcode;
    /**
     * Held as a field so the update callback, which runs later, can dismiss the dialog opened by
     * the confirm handler.
     */
    ProgressDialog progressDialog;
    /**
     * Built from the verified pairs just before the confirmation dialog is shown, then sent as
     * part of the update request.
     */
    String vac_barcode_mapping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);

        Intent intent = getIntent();

        // entered and confirmation barcode pair for each individual vacutainer
        scannedBarcodes = new ArrayList<>();

        // The "order", "vacutainers" and "barcodes" extras are expected; setupPage reads the
        // order's id and patient fields without a null check.
        order = intent.getParcelableExtra("order");
        vacutainers = intent.getParcelableArrayListExtra("vacutainers");
        barcodes = intent.getParcelableArrayListExtra("barcodes");

        // start to draw the view now
        setupPage();
    }

    private void setupPage() {
        // action bar updates
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Scan Barcodes");
        }

        // populate order and vacutainer information
        final Order orderData = order;
        TextView tvScanOrderId = (TextView) findViewById(R.id.tvScanOrderId);
        tvScanOrderId.setText(orderData.getOrderId());
        TextView tvScanName = (TextView) findViewById(R.id.tvScanName);
        tvScanName.setText(orderData.getPatient().getName());
        TextView tvScanAge = (TextView) findViewById(R.id.tvScanAge);
        tvScanAge.setText(orderData.getPatient().getAge());
        TextView tvScanGender = (TextView) findViewById(R.id.tvScanGender);
        // Shows only the first letter of the gender, so the gender must be non-empty or substring
        // throws.
        tvScanGender.setText(orderData.getPatient().getGender().substring(0, 1));

        lvScanBarcode = (ListView) findViewById(R.id.lvScanBarcode);

        // The activity itself is passed to the adapter along with the vacutainers and barcodes.
        BarcodeDoubleScanAdapter barcodeDoubleScanAdapter = new BarcodeDoubleScanAdapter(PhleboApplication.getContext(), this, R.layout.vacutainer_item, vacutainers, barcodes);
        lvScanBarcode.setAdapter(barcodeDoubleScanAdapter);

        Button btnScanBarcodeConfirmation = (Button) findViewById(R.id.btnScanBarcodeConfirmation);
        final String name = orderData.getPatient().getName();
        // The row count is taken once here from the adapter; every later check on the confirm
        // button compares against this value rather than re-reading the list.
        final int count = lvScanBarcode.getCount();


        // set the confirmation onClick behavior
        btnScanBarcodeConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> scannedBarcodeValues = new ArrayList<>();


                // first verify the scanned barcodes
                ArrayList<BarcodeErrorType> errorDetectedBarcodes = verifyScannedBarcodes();
                boolean errorDetected = false;
                // This copy is used only to look up vacutainer names by row index for the error
                // message.
                List<Vacutainer> vacutainerList = new ArrayList<>(vacutainers);

                // now check for equality of the entered and confirmed values
                for (int i = 0; i < scannedBarcodes.size(); i++) {

                    // Collects entry values until the first pair that is not CORRECT_VALUE. On a
                    // clean pass the list holds every stored entry in row order, and it later
                    // feeds the mapping.
                    scannedBarcodeValues.add(scannedBarcodes.get(i).first);
                    if (errorDetectedBarcodes.get(i) != BarcodeErrorType.CORRECT_VALUE) {
                        errorDetected = true;
                        break;
                    }
                }

                // if the size of entered and confirmed list do not match or a mismatch exists then take action
                if (scannedBarcodeValues.size() != count || errorDetected) {
                    // Reached when fewer pairs were stored than there are rows, or when any pair
                    // failed. For example, 3 rows with only rows 0 and 1 stored gives 2 values
                    // against a count of 3.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanBarcodeActivity.this);
                    builder.setTitle("Error");

                    StringBuilder alertMessage = new StringBuilder();
                    alertMessage.append("The barcodes can't be updated because of the following reasons: \n\n");
                    // determine the type of error
                    // first check whether all barcodes were entered
                    if (errorDetectedBarcodes.size() < count) {
                        // A short status list means some row never stored a pair, so one general
                        // message replaces the per-row list.
                        alertMessage.append("Please enter or scan all the barcodes to continue.\n\n");
                    } else {
                        // report the error found for each barcode
                        for (int i = 0; i < count; i++) {
                            // Per-row messages name each vacutainer by its index; CORRECT_VALUE
                            // rows add nothing to the message.
                            if (errorDetectedBarcodes.get(i) == BarcodeErrorType.EMPTY_VALUE) {
                                alertMessage.append(vacutainerList.get(i).getName());
                                alertMessage.append(" : Please enter or scan barcode and confirmation barcode both to continue.\n\n");
                            } else if (errorDetectedBarcodes.get(i) == BarcodeErrorType.DUPLICATE_VALUE) {
                                alertMessage.append(vacutainerList.get(i).getName());
                                alertMessage.append(" : There is an issue with the barcodes. One or more entries are duplicate. Please check all the values again. If it continues, call Kiran. \n\n");
                            } else if (errorDetectedBarcodes.get(i) == BarcodeErrorType.MISMATCHED_VALUE) {
                                alertMessage.append(vacutainerList.get(i).getName());
                                alertMessage.append(" : The Entered Barcode and Confirmation barcodes do not match. Please re-enter or re-scan correct barcodes. \n\n");
                            }
                        }
                    }

                    // show the alert message
                    builder.setMessage(alertMessage.toString());
                    // Not cancelable, so the user must tap the button to get back to the page; the
                    // entered values stay in place.
                    builder.setCancelable(false);

                    builder.setPositiveButton("Click to re-enter barcodes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // dismiss the dialog and continue on the page
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                } else {

                    // create the mapping string
                    List<String> mappingList = new ArrayList<>();
                    // Pairs each vacutainer's color with its entry barcode as "color-barcode",
                    // then joins the rows with ";". For example, colors Red and Blue with barcodes
                    // A1 and B2 give "Red-A1;Blue-B2".
                    for (int i = 0; i < count; i++) {

                        List<String> mapping = new ArrayList<String>();
                        mapping.add(vacutainers.get(i).getColor());
                        mapping.add(scannedBarcodeValues.get(i));
                        mappingList.add(TextUtils.join("-", mapping));
                    }
                    vac_barcode_mapping = TextUtils.join(";", mappingList);

                    // Both the confirmation dialog and the progress dialog use the clicked view's
                    // context.
                    final Context context = v.getContext();
                    // confirm before updating the order details

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Confirm")
                            .setMessage("Are you sure you want to mark the order for " + name + " as sample collected?");

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Stored in the field so the handlers from getUpdateOrderCallback can
                            // close it when the request ends.
                            progressDialog = ProgressDialog.show(context,
                                    "Updating Order.",
                                    "Updating Order Details. Please Wait.");
                            // send an ok to the server
                            SyvoVoApi.UpdateOrderService updateService = SyvoVoApi.getRestAdapter(PhleboApplication.getContext())
                                    .create(SyvoVoApi.UpdateOrderService.class);
                            Callback callback = getUpdateOrderCallback();
                            // Sends the order id, the sample-collected status, a fixed remark and
                            // the mapping string. The callback handles both the server's answer
                            // and transport failures.
                            updateService.updateOrder(orderData.getOrderId(),
                                    OrderAdapter.SAMPLE_COLLECTED_STATUS,
                                    "Test completed by phlebotomist",
                                    null,
                                    vac_barcode_mapping,
                                    false,
                                    null,
                                    callback);
                        }
                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }


            }
        });
    }

    /**
     * The raw Callback casts the response body to UpdateOrderResult, and the server's success flag
     * decides between onSuccess and onFailed. A RetrofitError shows a generic alert instead. In
     * both cases the progress dialog is closed first, but only while the activity is not
     * finishing.
     */
    private Callback getUpdateOrderCallback() {
        return new Callback() {
            @Override
            public void success(Object response, Response retrofitResponse) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                UpdateOrderResult result = (UpdateOrderResult) response;
                if (result.getSuccess()) {
                    onSuccess(result);
                } else {
                    onFailed(result);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                showAlert(null, "Oops :( \n Something went wrong on the server.");
            }
        };
    }

    /**
     * Updates the in-memory order's status, returns the result to the caller under
     * "update_order_result" with RESULT_OK, and closes with the right-slide transition.
     */
    private void onSuccess(UpdateOrderResult result) {
        // return the update result to the caller
        order.setStatusId(OrderAdapter.SAMPLE_COLLECTED_STATUS);
        Intent intent = new Intent();
        intent.putExtra("update_order_result", result);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }

    /**
     * Shows the server's own message and keeps the user on the page so they can retry.
     */
    private void onFailed(UpdateOrderResult result) {
        showAlert("Error", result.getMessage());
    }

    private void showAlert(String title, String message) {
        // A null or empty title falls back to "Alert"; the OK button only closes the dialog.
        if (title == null || title.isEmpty()) title = "Alert";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        String scannedBarcode;
        // Only successful scans are handled. Request code 111 fills the entry field and 112 fills
        // the confirmation field of the row named by the "index" extra, which defaults to row 0.
        if (resultCode == Activity.RESULT_OK) {
            // for entry barcode scan tasks
            if (requestCode == 111) {

                // in case of double entry barcode
                scannedBarcode = dataIntent.getStringExtra("scanned_barcode");

                int i = dataIntent.getIntExtra("index", 0);
                // The row view comes from getViewByPosition, so an off-screen row yields a view
                // built by the adapter that is not attached to the list.
                View view = getViewByPosition(i, lvScanBarcode);
                EditText etEntryBarcodeScan = (EditText) view.findViewById(R.id.etDoubleScanBarcode);
                etEntryBarcodeScan.setText(scannedBarcode);

            }

            // for confirmation barcode scan tasks
            if (requestCode == 112) {
                scannedBarcode = dataIntent.getStringExtra("scanned_barcode");

                // in case of double entry barcode
                int i = dataIntent.getIntExtra("index", 0);
                View view = getViewByPosition(i, lvScanBarcode);
                EditText etConfirmEntryBarcodeScan = (EditText) view.findViewById(R.id.etConfirmDoubleScanBarcode);
                etConfirmEntryBarcodeScan.setText(scannedBarcode);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
            // handle the back or home button pressed by the user
            case android.R.id.home:
                // Home takes the same path as the back button, including the cancelled result.
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with an empty intent, so the caller can tell leaving the page
        // apart from a completed update, which returns RESULT_OK.
        Intent intent = new Intent();
        this.setResult(Activity.RESULT_CANCELED, intent);
        this.finish();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
        super.onBackPressed();
    }

    public View getViewByPosition(int pos, ListView listView) {


        // The visible range runs from the first visible position to first plus childCount minus 1.
        // For example, first 3 with 4 children covers 3 to 6: position 5 maps to child 2, while
        // position 8 falls outside and the adapter builds a new view with no recycled view.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }

    }


    private ArrayList<String> getBarcodes() {
        ArrayList<String> scannedbarcodes = new ArrayList<>();
        int count = lvScanBarcode.getCount();
        for (int i = 0; i < count; i++) {

            LinearLayout ll = (LinearLayout) lvScanBarcode.getChildAt(i);
            EditText etScanBarcode = (EditText) ll.getChildAt(1);
            String barcodeValue = etScanBarcode.getText().toString();

            if (!barcodeValue.isEmpty() && !scannedbarcodes.contains(barcodeValue)) {
                scannedbarcodes.add(barcodeValue);
            }

        }


        return scannedbarcodes;
    }

    private ArrayList<BarcodeErrorType> validateBarcodes() {
        ArrayList<BarcodeErrorType> validityStatus = new ArrayList<>();
        ArrayList<String> duplicateCheckBarcodes = new ArrayList<>();
        int count = lvScanBarcode.getCount();
        for (int i = 0; i < count; i++) {

            LinearLayout ll = (LinearLayout) lvScanBarcode.getChildAt(i);
            EditText etScanBarcode = (EditText) ll.getChildAt(1);
            String barcodeValue = etScanBarcode.getText().toString();

            if (barcodeValue.isEmpty()) {
                validityStatus.add(BarcodeErrorType.EMPTY_VALUE);
            } else {

                if (duplicateCheckBarcodes.contains(barcodeValue)) {
                    // mark the status as duplicate error
                    validityStatus.add(BarcodeErrorType.DUPLICATE_VALUE);
                } else {
                    duplicateCheckBarcodes.add(barcodeValue);
                    validityStatus.add(BarcodeErrorType.CORRECT_VALUE);
                }
            }
        }


        return validityStatus;
    }

    public ArrayList<BarcodeErrorType> verifyScannedBarcodes() {

        ArrayList<BarcodeErrorType> validityStatus = new ArrayList<>();
        ArrayList<String> duplicateCheckBarcodes = new ArrayList<>();


        for (int i = 0; i < scannedBarcodes.size(); i++) {

            // Pairs are checked in row order, and a blank value on either side gives EMPTY_VALUE.
            // Both values must be non-null, since isEmpty is called on each.
            if (scannedBarcodes.get(i).first.isEmpty() || scannedBarcodes.get(i).second.isEmpty()) {
                validityStatus.add(BarcodeErrorType.EMPTY_VALUE);

            } else {

                // Only entry values are compared for duplicates, against earlier non-blank
                // entries. The duplicate check runs before the equality check, so a repeated entry
                // is DUPLICATE_VALUE even if its confirmation differs. For example, ("A","A"),
                // ("A","A"), ("B","C") gives CORRECT, DUPLICATE, MISMATCHED.
                if (duplicateCheckBarcodes.contains(scannedBarcodes.get(i).first)) {
                    // mark the status as duplicate error
                    validityStatus.add(BarcodeErrorType.DUPLICATE_VALUE);
                } else {
                    duplicateCheckBarcodes.add(scannedBarcodes.get(i).first);
                    if (scannedBarcodes.get(i).first.equals(scannedBarcodes.get(i).second)) {
                        validityStatus.add(BarcodeErrorType.CORRECT_VALUE);
                    } else {
                        validityStatus.add(BarcodeErrorType.MISMATCHED_VALUE);
                    }
                }
            }
        }

        return validityStatus;
    }

    /**
     * The pair is placed at index i, padding with empty pairs when rows are reported out of
     * order, so indexes always match rows.
     */
    public void setScannedBarcodes(int i, String value, String confirmation) {

        // For example, a call for row 2 on an empty list adds rows 0 to 2 as ("", "") and then
        // replaces row 2. Rows 0 and 1 then read as EMPTY_VALUE until they are set.
        while (scannedBarcodes.size() <= i) {
            scannedBarcodes.add(new Pair<>("", ""));
        }
        scannedBarcodes.set(i, new Pair<>(value, confirmation));


    }

    /**
     * There is one status per barcode pair; which one applies depends on the order of the checks
     * in verifyScannedBarcodes.
     */
    private enum BarcodeErrorType {
        CORRECT_VALUE,
        DUPLICATE_VALUE,
        EMPTY_VALUE,
        MISMATCHED_VALUE;

    }
}
