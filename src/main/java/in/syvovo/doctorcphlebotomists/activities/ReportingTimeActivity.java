/*
 * Lists reporting times for each order in the worklist item passed in the Intent. setUpData
 * flattens the orders into a single list: a patient row for each order, followed by a row for each
 * of its items. The list and the appointment date and time go to AddReportTimeListIitemAdapter.
 * Back and the home button both close the screen with RESULT_CANCELED.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.AddReportTimeListIitemAdapter;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.OrderItem;
import in.syvovo.doctorcphlebotomists.models.ReportingTime;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.ArrayList;
import java.util.List;

public class ReportingTimeActivity extends Activity {
    private ListView listView;
    private List<Order> orders;
    private WorklistItem worklistItem;
    private static AddReportTimeListIitemAdapter adapter; // to display Report Times
    private ArrayList<ReportingTime> reportingTimeList = new ArrayList<ReportingTime>(); //stores reporting Times
    ProgressDialog progressDialog;
    int ONLINE_PAYMENT_CODE = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporting_time);

        Intent intent=getIntent();
        // The worklist item comes as a Parcelable under "worklist"; setUpData reads it straight
        // away.
        worklistItem = intent.getParcelableExtra("worklist");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setUpData();
    }

    private void setUpData(){

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.list);
        orders = worklistItem.getOrders();
        // Row order is patient first, then that order's items. Two orders with 3 and 1 items give
        // six rows: P1, I, I, I, P2, I.
        for (Order order: orders) {
            ReportingTime reportingTime=new ReportingTime(order.getPatient());
            reportingTimeList.add(reportingTime);
            for (OrderItem orderItem : order.getOrderItems()) {
                ReportingTime reportingTimeOrderItem=new ReportingTime(orderItem);
                reportingTimeList.add(reportingTimeOrderItem);
            }
        }
        // The appointment date and time are given to the adapter along with the rows.
        adapter = new AddReportTimeListIitemAdapter(reportingTimeList,worklistItem.getAppointmentDatetime(),getApplicationContext());
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Going back returns RESULT_CANCELED with an empty Intent.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
