package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PatientAdapter;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.Patient;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.Objects;

/**
 * Name confirmation: the user picks whose sample is being collected from the slot's people. Only
 * the order's own patient returns RESULT_OK with "person_matched" true; another pick shows an
 * alert and the screen stays. Back returns RESULT_CANCELED.
 */
public class DoubleConfirmationPickPersonActivity extends AppCompatActivity {

    private Patient selectedPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_confirmation_pick_person);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Confirm Person");
        }

        WorklistItem worklistItem = getIntent().getParcelableExtra("worklist");
        final Order order = getIntent().getParcelableExtra("order");

        RecyclerView rvPeople = (RecyclerView) findViewById(R.id.rvPeople);
        rvPeople.setLayoutManager(new LinearLayoutManager(this));
        rvPeople.setAdapter(new PatientAdapter(worklistItem.getPeople(), this));

        Button btnConfirmPerson = (Button) findViewById(R.id.btnConfirmPerson);
        btnConfirmPerson.setOnClickListener(v -> {
            if (selectedPatient == null) {
                showAlert("Please select the person whose sample you are collecting.");
            } else if (Objects.equals(selectedPatient.getPersonId(), order.getPatient().getPersonId())) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("person_matched", true);
                setResult(RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            } else {
                showAlert(selectedPatient.getName() + " is not the patient of this order. Please check the person's name again.");
            }
        });
    }

    /**
     * Called by PatientAdapter when a row's radio button is checked.
     */
    public void setPatient(Patient patient) {
        selectedPatient = patient;
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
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
