/*
 * Shows a worker's payslips. onCreate fetches the list over the REST service while a spinner
 * dialog blocks the screen, then decides whether the first entry is the previous month's payslip.
 * If it is, that entry backs the tappable label and the rest fill the spinner; if not, the label
 * is greyed and the whole list goes into the spinner. Tapping the label or picking a spinner row
 * queues a PDF download into the public Downloads folder and opens PayslipWebviewActivity on the
 * same entry. latestPayslip and oldPayslipsList are set only by the fetch callback and read by the
 * click and selection handlers.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PayslipItemAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.PayslipData;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayslipsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = PhlebotomistDetailsActivity.class.getName();

    Context context = this;
    ProgressDialog mProgressDialog;

    /**
     * Entries that onItemSelected reads by the selected position; null until a non-empty fetch
     * succeeds.
     */
    private List<PayslipData> oldPayslipsList;
    /**
     * latestPayslip is the first fetched entry; tempData only holds an entry during the swap in
     * the not-current branch.
     */
    private PayslipData latestPayslip, tempData;

    private PayslipItemAdapter payslipItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phlebotomist_payslips);

        final ActionBar actionbar = getSupportActionBar();
        final TextView currentMonthPayslipTextView = (TextView) findViewById(R.id.current_month_payslip);

        Spinner payslipSpinner = (Spinner) findViewById(R.id.old_payslips_spinner);
        // Registered before any adapter exists; the adapter is attached only in the success
        // callback.
        payslipSpinner.setOnItemSelectedListener(this);

        if (actionbar != null) {
            actionbar.setTitle("Payslips");
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Data...");
        mProgressDialog.show();

        SyvoVoApi.getRestAdapter(context)
                .create(SyvoVoApi.PayslipService.class)
                .getPayslipsData(new Callback<List<PayslipData>>() {
                    @Override
                    public void success(List<PayslipData> payslips, Response response) {
                        // Element 0 is treated as the latest payslip. A worker with no payslips yet
                        // gets an empty list, and the screen keeps its empty label and spinner.
                        if (payslips.isEmpty()) {
                            mProgressDialog.dismiss();
                            return;
                        }
                        latestPayslip = payslips.get(0);

                        Calendar calender = Calendar.getInstance();
                        // Calendar months run from 0, so adding 1 gives 1 for January through 12
                        // for December.
                        int month = calender.get(Calendar.MONTH) + 1;
                        int year = calender.get(Calendar.YEAR);

                        // January becomes month 13 of the previous year, so month - 1 below is 12
                        // (December) and month - 2 indexes December's name, with the year matching
                        // that payslip.
                        if (month == 1) {
                            month = 13;//for data struct
                            year = year - 1;
                        }

                        // Counts as current when the latest payslip's month is the previous month
                        // or later, of the previous month's year or later. In February the
                        // previous month is 1, and a December payslip (12) would pass the >= test
                        // though it belongs to the earlier year, so that case is excluded.
                        if (latestPayslip.getMonthNumber() >= month - 1 && latestPayslip.getYear() >= year && !(month == 2 && latestPayslip.getMonthNumber() == 12)) {
                            // Current: blue label, and every entry after the first goes to the
                            // spinner.
                            currentMonthPayslipTextView.setTextColor(Color.rgb(0, 166, 255));
                            oldPayslipsList = payslips.subList(1, payslips.size());
                        } else {
                            // Not current: grey label. The first two entries trade places, so the
                            // second fetched entry is listed first, and the whole list, latest
                            // included, backs the spinner.
                            currentMonthPayslipTextView.setTextColor(Color.rgb(150, 159, 170));
                            tempData = payslips.get(0);
                            payslips.set(0, payslips.get(1));
                            payslips.set(1, tempData);
                            oldPayslipsList = payslips;
                        }
                        // getMonths() is indexed from 0, so month - 2 is the previous month: in
                        // March (3) index 1 gives February, and in January (13) index 11 gives
                        // December with the year already reduced. The label names that month
                        // whichever branch ran.
                        String monthName = new DateFormatSymbols().getMonths()[month - 2];
                        currentMonthPayslipTextView.setText(String.format("%s, %s - Payslip", monthName, year));

                        payslipItemAdapter = new PayslipItemAdapter(context, R.layout.payslip_item, new ArrayList<PayslipData>());
                        payslipItemAdapter.addPayslips(oldPayslipsList);
                        payslipItemAdapter.setDropDownViewResource(R.layout.payslip_item);
                        payslipSpinner.setAdapter(payslipItemAdapter);

                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        // A failed fetch is only logged; the dialog closes and the label and
                        // spinner stay as the layout left them.
                        Log.i(TAG, String.valueOf(e));
                        mProgressDialog.dismiss();
                    }
                });

    }


    /**
     * latestPayslip is set only by a successful fetch in onCreate; before that a tap does
     * nothing. The month and year test matches onCreate's, so a tap does nothing unless the label
     * was shown as current.
     */
    public void onCurrentPayslipClick(View view) {
        Calendar calender = Calendar.getInstance();
        int month = calender.get(Calendar.MONTH) + 1;
        int year = calender.get(Calendar.YEAR);
        if (month == 1) {
            month = 13;//for data struct
            year = year - 1;
        }
        if (latestPayslip != null && latestPayslip.getMonthNumber() >= month - 1 && latestPayslip.getYear() >= year && !(month == 2 && latestPayslip.getMonthNumber() == 12)) {
            downloadPayslip(latestPayslip);
            payslipPdfView(latestPayslip);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a URL are ignored. Otherwise the download is queued, the viewer opens, and
        // the toast names the public Downloads path as the target.
        if (oldPayslipsList.get(position).getPayslipUrl() != null) {
            downloadPayslip(oldPayslipsList.get(position));
            payslipPdfView(oldPayslipsList.get(position));
            Toast.makeText(context, "Payslip of " + oldPayslipsList.get(position).getMonth() +
                    ", " + oldPayslipsList.get(position).getYear() + " is downloaded at " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    /**
     * The download title and file name join the payslip's month and year with underscores, e.g.
     * month March and year Y give March_Y_Payslip.pdf.
     */
    public void downloadPayslip(PayslipData payslipData) {
        String payslipUrlString = payslipData.getPayslipUrl();

        final String payslipFileName = payslipData.getMonth() + "_" + payslipData.getYear() + "_Payslip.pdf";

        URL payslipUrl;
        // Parsing as a URL only checks the string's form; a malformed value shows an alert and
        // nothing is queued, though both callers still open the viewer afterwards.
        try {
            payslipUrl = new URL(payslipUrlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            showAlert("Something went wrong in Payslip PDF Download. Please contact Dev team");
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse("" + payslipUrl));
        request.setTitle(payslipFileName);
        request.setMimeType("application/pdf");
        request.allowScanningByMediaScanner();
        request.setAllowedOverMetered(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, payslipFileName);
        // The system download manager carries out the request; enqueue returns at once and a
        // notification appears when the file is complete.
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    public void payslipPdfView(PayslipData payslipData) {
        Intent payslipPdfActivityIntent = new Intent(context, PayslipWebviewActivity.class);
        // putExtra with an object compiles only for Parcelable or Serializable types, so
        // PayslipData is one of these.
        payslipPdfActivityIntent.putExtra("payslip_data", payslipData);
        startActivity(payslipPdfActivityIntent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Plain alert on the activity context; its OK button only closes it.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
