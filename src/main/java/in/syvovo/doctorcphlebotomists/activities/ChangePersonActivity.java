package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PersonAdapter;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.Patient;
import in.syvovo.doctorcphlebotomists.models.UpdatePatientResult;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the slot's people. A tapped person, once confirmed, becomes the order's patient and the
 * updated slot goes back under "worklist" with RESULT_OK. Leaving returns RESULT_CANCELED.
 */
public class ChangePersonActivity extends AppCompatActivity {

    private static final String TAG = ChangePersonActivity.class.getName();
    private final Context context = this;
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_person);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Change Person");
        }

        order = getIntent().getParcelableExtra("order_info");
        WorklistItem worklistItem = getIntent().getParcelableExtra("worklist");
        // All the customer's people when the server lists them, else the slot's people.
        List<Patient> people = worklistItem.getAllPeople() != null ? worklistItem.getAllPeople() : worklistItem.getPeople();

        ListView lvPeople = (ListView) findViewById(R.id.lvPeople);
        lvPeople.setAdapter(new PersonAdapter(context, R.layout.personitem_item, people));
        lvPeople.setOnItemClickListener((parent, view, position, id) -> {
            final Patient person = people.get(position);
            new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage("Change the person of order " + order.getOrderId() + " to " + person.getName() + "?")
                    .setPositiveButton(R.string.yes, (dialog, which) -> changePerson(person))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
    }

    private void changePerson(Patient person) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Changing Person", "Contacting Server. Please Wait");
        SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.UpdatePatientService.class).changePerson(order.getOrderId(),
                person.getName(), person.getPhone(), person.getAge(), person.getGender(), person.getPersonId(),
                new Callback<UpdatePatientResult>() {
                    @Override
                    public void success(UpdatePatientResult result, Response response) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        if (result.getSuccess()) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("worklist", result.getWorklistItem());
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        } else {
                            showAlert(result.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        if (error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class) {
                            showAlert("No Internet. Please turn on Mobile Data from settings.");
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
                        } else {
                            showAlert("Error Happened. Please contact SyvoVo Office.");
                            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
                        }
                    }
                });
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
