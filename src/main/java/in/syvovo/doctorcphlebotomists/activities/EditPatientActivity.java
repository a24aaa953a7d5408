/*
 * Lets the user edit the patient of an order through an embedded patient form. The order and the
 * worklist entry come from intent extras. The form receives the person and order ids, gets its
 * name field disabled and is filled with the current values. The save menu action validates the
 * form and sends its fields to the server. On a successful result the returned worklist entry
 * replaces the held one, and OK on the success alert returns it as the activity result.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.fragments.PatientFragment;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.UpdatePatientResult;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPatientActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    private PatientFragment patientFragment;
    private WorklistItem worklistItem;
    private Menu mOptionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patient);
        Intent intent = getIntent();
        Order order = intent.getParcelableExtra("order_info");
        worklistItem = intent.getParcelableExtra("worklist");
        fragmentManager = getSupportFragmentManager();
        patientFragment = (PatientFragment) fragmentManager.findFragmentById(R.id.patientFragment);
        // The form keeps these ids because updatePatient reads them back and sends them with the
        // edited fields.
        patientFragment.PersonId = order.getPatient().getPersonId();
        patientFragment.OrderId = order.getOrderId();
        // The name is shown but cannot be edited on this screen.
        patientFragment.disableName();
        fragmentManager.beginTransaction().commit();
        fillExistingPatientDetails(order);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_patient, menu);
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The save action calls updatePatient only when validateInfo passes; an invalid form
            // leaves the screen as it is.
            case R.id.action_edit_patient_save:
                if (patientFragment.validateInfo())
                    updatePatient();
                return true;
            // Returns the current worklist entry as RESULT_OK before the default back handling
            // runs.
            case android.R.id.home:
                backToParentActivity();
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void fillExistingPatientDetails(Order order) {
        patientFragment.setPatientName(order.getPatient().getName());
        patientFragment.setPatientAge(order.getPatient().getAge());
        patientFragment.setPatientGender(order.getPatient().getGender());
        // The email is taken from the worklist entry, not from the order's patient.
        patientFragment.setCustomerEmail(worklistItem.getEmailId());
        patientFragment.PersonId = order.getPatient().getPersonId();
        patientFragment.OrderId = order.getOrderId();
    }
    private void updatePatient() {
        if(!patientFragment.validateInfo()) {
            return;
        }
        // The dialog is dismissed at the start of both callbacks, so it covers the whole request.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Updating Patient.", "Contacting Server. Please Wait");
        SyvoVoApi.UpdatePatientService updatePatientService = SyvoVoApi.getRestAdapter(this).create(SyvoVoApi.UpdatePatientService.class);
        updatePatientService.updatePatient(patientFragment.OrderId, patientFragment.getPatientName(), patientFragment.getPatientPhone(), patientFragment.getPatientAge(),
                patientFragment.getCustomerEmail(), patientFragment.getPatientGender(), patientFragment.PersonId, new Callback<UpdatePatientResult>() {

                    @Override
                    public void success(UpdatePatientResult result, Response response) {
                        progressDialog.dismiss();
                        // The call can complete but still report failure; the server's message is
                        // then shown and the held worklist entry is left unchanged.
                        if (!result.getSuccess()) {
                            showAlert(result.getMessage(), false);
                            return;
                        }

                        worklistItem = result.getWorklistItem();
                        showAlert("Successfully Saved.", true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        // Network and HTTP errors all get the same generic message; the error
                        // details are not shown.
                        showAlert("Oops.\n:( Something went wrong on the server.", false);
                    }
                });
    }

    /**
     * Picks a success or failure icon from the flag, and only the success case closes the screen
     * when OK is tapped.
     */
    private void showAlert(String message, final boolean is_success) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (is_success)
                            backToParentActivity();
                    }
                });

        if (is_success)
            alert.setIcon(R.drawable.ic_alert_success);
        else
            alert.setIcon(R.drawable.ic_alert_fail);

        alert.show();
    }

    /**
     * Takes a View, the shape of a layout onClick handler, and finishes without setting any
     * result.
     */
    public void backToMainActivity (View v) {
        finish();
    }
    public void backToParentActivity () {
        Intent result = new Intent();
        result.putExtra("worklist", worklistItem);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
