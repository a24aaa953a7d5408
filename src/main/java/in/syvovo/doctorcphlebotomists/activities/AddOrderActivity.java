/*
 * Runs the steps of adding a test order for one patient in a collection slot by showing and hiding
 * four fragments held in one layout. The user picks an existing person from the worklist item or
 * fills in the patient form, chooses tests in the tab host, reviews them in the order item list
 * and confirms, which posts a NewOrder through the Retrofit AddToOrderService. The fragments hand
 * control back through the listener interfaces this class implements. The activity keeps the
 * shared state: the slot id, the worklist item returned to the caller, the newPerson flag that
 * decides where Back goes, and the options menu whose two actions are toggled on each screen
 * change.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.OrderItemsAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.fragments.AddTestsTabHostFragment;
import in.syvovo.doctorcphlebotomists.fragments.OrderItemFragment;
import in.syvovo.doctorcphlebotomists.fragments.PatientFragment;
import in.syvovo.doctorcphlebotomists.fragments.PersonFragment;
import in.syvovo.doctorcphlebotomists.models.AddOrderResult;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;
import in.syvovo.doctorcphlebotomists.models.NewOrder;
import in.syvovo.doctorcphlebotomists.models.OrderItem;
import in.syvovo.doctorcphlebotomists.models.Patient;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AddOrderActivity extends FragmentActivity implements OrderItemFragment.OnOrderItemConfirmListener, OrderItemsAdapter.OnListChangeListener,
        PersonFragment.OnPersonSelectedListener, AddTestsTabHostFragment.OnTestsAddedListener {
    private static final String TAG = AddOrderActivity.class.getName();
    private PatientFragment patientFragment;
    private PersonFragment personFragment;
    private AddTestsTabHostFragment addTestsTabHostFragment;
    private FragmentManager fragmentManager;
    private OrderItemFragment orderItemFragment;
    private WorklistItem worklistItem;
    /**
     * Null until onCreateOptionsMenu runs, which is why newPerson checks it before touching menu
     * items.
     */
    private Menu mOptionsMenu;
    /**
     * Slot the order is placed in; it is read from the intent as 0 when the extra is absent and
     * sent as a long in the request.
     */
    private Integer slot_id;
    /**
     * True while the patient form is being used for a new person; Back from the test picker then
     * returns to that form instead of the person list.
     */
    boolean newPerson = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);

        Intent intent = getIntent();
        slot_id = intent.getIntExtra("slot_id", 0);
        worklistItem = intent.getParcelableExtra("worklist");

        fragmentManager = getSupportFragmentManager();

        patientFragment = (PatientFragment) fragmentManager
                .findFragmentById(R.id.patientFragment);

        personFragment = (PersonFragment) fragmentManager
                .findFragmentById(R.id.personFragment);

        orderItemFragment = (OrderItemFragment) fragmentManager
                .findFragmentById(R.id.orderItemFragment);

        addTestsTabHostFragment = (AddTestsTabHostFragment) fragmentManager
                .findFragmentById(R.id.addTestsTabHostFragment);

        // Failures while handing the slot id or the people list to the fragments are only logged,
        // so the screen still opens.
        try {
            addTestsTabHostFragment.setSlotId(slot_id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            personFragment.setPeople(worklistItem.getPeople());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Only the person list stays visible after this; the other three fragments start hidden.
        fragmentManager.beginTransaction()
                .hide(patientFragment)
                .hide(addTestsTabHostFragment)
                .hide(orderItemFragment)
                .commit();

        // With no people to pick from, the new-person form is shown straight away, before the menu
        // has been created.
        if (worklistItem.getPeople() == null || worklistItem.getPeople().size() == 0) {
            newPerson();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_order, menu);
        mOptionsMenu = menu;

        // The add-test action is shown only while the order item list is visible. The next action
        // is shown only on the patient form, which is the starting screen when the worklist item
        // has no people.
        mOptionsMenu.findItem(R.id.action_add_new_test).setVisible(false);

        if (worklistItem.getPeople() == null || worklistItem.getPeople().size() == 0) {
            mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(true);
        } else {
            mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_person_next:
                // Nothing happens until the form validates. After that, if items were already
                // added, the list reappears with the current patient details copied into it;
                // otherwise the test picker opens.
                if (patientFragment.validateInfo()) {
                    fragmentManager.beginTransaction().hide(patientFragment).commit();
                    mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(false);

                    // check last items
                    if (orderItemFragment.hasItems()) {
                        orderItemFragment.setPatientAge(patientFragment.getPatientAge());
                        orderItemFragment.setPatientGender(patientFragment.getPatientGender());
                        orderItemFragment.setPatientName(patientFragment.getPatientName());

                        mOptionsMenu.findItem(R.id.action_add_new_test).setVisible(true);
                        fragmentManager.beginTransaction().show(orderItemFragment).commit();
                    } else {
                        fragmentManager.beginTransaction().show(addTestsTabHostFragment).commit();
                    }
                }
                return true;

            // Swaps the order item list for the test picker so another test can be added to the
            // same order.
            case R.id.action_add_new_test:
                fragmentManager.beginTransaction().hide(orderItemFragment).commit();
                mOptionsMenu.findItem(R.id.action_add_new_test).setVisible(false);
                fragmentManager.beginTransaction().show(addTestsTabHostFragment).commit();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // Back steps one screen toward the start. From the test picker it goes to the new-patient
        // form or the person list, depending on newPerson. From the form it goes to the person
        // list when there are people. In every other case it leaves the activity with the worklist
        // item as the result.
        if (addTestsTabHostFragment.isVisible()) {
            fragmentManager.beginTransaction().hide(addTestsTabHostFragment).commit();
            mOptionsMenu.findItem(R.id.action_add_new_test).setVisible(false);
            if (newPerson) {
                mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(true);
                fragmentManager.beginTransaction().show(patientFragment).commit();
            } else {
                fragmentManager.beginTransaction().show(personFragment).commit();
            }
        } else if (patientFragment.isVisible()) {
            if (worklistItem.getPeople() == null || worklistItem.getPeople().size() == 0) {
                backToParentActivity();
                super.onBackPressed();
            } else {
                mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(false);
                fragmentManager.beginTransaction().hide(patientFragment).show(personFragment).commit();
            }
        } else {
            backToParentActivity();
            super.onBackPressed();
        }
    }

    @Override
    public void selectedTests(AddableProduct addableProduct, AddableDeal addableDeal) {
        // Patient details are copied first so the item list shows who the tests are for. A product
        // and a deal are each added only when non-null, tagged with the current PersonId, and the
        // total is recomputed before the list is shown.
        orderItemFragment.setPatientAge(patientFragment.getPatientAge());
        orderItemFragment.setPatientGender(patientFragment.getPatientGender());
        orderItemFragment.setPatientName(patientFragment.getPatientName());

        if (addableProduct != null) {
            orderItemFragment.addOrderitem(addableProduct, worklistItem, patientFragment.PersonId);
        }
        if (addableDeal != null) {
            orderItemFragment.addDealitem(addableDeal, worklistItem, patientFragment.PersonId);
        }
        orderItemFragment.updateTotalAmount();

        fragmentManager.beginTransaction().hide(addTestsTabHostFragment).commit();
        mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(false);
        mOptionsMenu.findItem(R.id.action_add_new_test).setVisible(true);
        fragmentManager.beginTransaction().show(orderItemFragment).commit();
    }

    /**
     * Hands the current worklistItem back to the caller; after a successful order this is the
     * server's updated copy.
     */
    public void backToParentActivity() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("worklist", worklistItem);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * After success, OK starts MainActivity and closes this screen; after failure, OK only
     * dismisses the dialog.
     */
    private void showAlert(String message, final boolean is_success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (is_success) {
                            Intent intent = new Intent(AddOrderActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });

        if (is_success) {
            builder.setIcon(R.drawable.ic_alert_success);
        } else {
            builder.setIcon(R.drawable.ic_alert_fail);
        }

        builder.show();
    }

    /**
     * Called with the final item list when the user confirms it; only the dialog's confirm button
     * actually sends the order.
     */
    @Override
    public void selectedOrderItems(final List<OrderItem> orderItems) {
        final Dialog confirmDialog = new Dialog(this);

        confirmDialog.setContentView(R.layout.confirm_order_popup);
        confirmDialog.setTitle("Confirm");

        final TextView patientNameView = (TextView) confirmDialog.findViewById(R.id.tvConfirmPatientName);
        final TextView totalAmountView = (TextView) confirmDialog.findViewById(R.id.tvConfirmTotalAmount);


        patientNameView.setText(patientFragment.getPatientName());
        // intValue() drops any fractional part of the total, so a total of 1499.5 appears as 1499.
        totalAmountView.setText(Integer.toString(orderItemFragment.updateTotalAmount().intValue()));

        final Context context = this;

        Button btnConfirm = (Button) confirmDialog.findViewById(R.id.btnConfirmOk);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // The progress dialog stays up until one of the two callbacks dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Adding...");
                progressDialog.show();



                // addOrderToSlot returns at once and reports the outcome later through the
                // Callback.
                SyvoVoApi.AddToOrderService addToOrderService =
                        SyvoVoApi.getRestAdapter(getApplicationContext())
                                .create(SyvoVoApi.AddToOrderService.class);

                // The request carries the slot, the confirmed items and a Patient built from the
                // form fields; PersonId is 0 for a person entered through newPerson.
                NewOrder orderRequest = new NewOrder();
                orderRequest.setSlotId(slot_id.longValue());
                orderRequest.setOrderItems(orderItems);

                Patient patient = new Patient();
                patient.setName(patientFragment.getPatientName());
                patient.setGender(patientFragment.getPatientGender());
                patient.setPhone(patientFragment.getPatientPhone());
                patient.setAge(patientFragment.getPatientAge());
                patient.setPersonId(patientFragment.PersonId);
                orderRequest.setPatient(patient);

                addToOrderService.addOrderToSlot(orderRequest, new Callback<AddOrderResult>() {
                    @Override
                    public void success(AddOrderResult addOrderResult, Response response) {
                        progressDialog.dismiss();

                        // save worklist item to return to the calling activity
                        worklistItem = addOrderResult.getWorklistItem();

                        // The server's worklist item has already replaced the one received at
                        // start, so the result sent back on OK reflects the new order.
                        showConfirmation("Successfully Created Order, ID:- "+ addOrderResult.getOrderId(), true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        // Only a 400 response with a body can replace this default message.
                        String errorString = "Error Creating Order. Please contact Support.";

                        if (error != null
                                && error.getResponse() != null
                                && error.getResponse().getBody() != null
                                && error.getResponse().getStatus() == 400
                                ) {

                            // The body is read as raw bytes; the leading space is skipped as
                            // whitespace by the JSON parser.
                            String errorBody = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());

                            // A JSON body with a reason field supplies the whole message, so
                            // {"reason":"Slot full"} shows Slot full. A body that is not JSON or
                            // lacks reason throws JSONException, and the raw body is appended to
                            // the default text instead.
                            try {
                                JSONObject jObj = new JSONObject(errorBody);
                                errorString = jObj.getString("reason");
                            } catch (JSONException ex) {
                                errorString += errorBody;
                            }

                        }
                        showConfirmation(errorString, false);
                    }
                });
            }
        });

        // Cancel only closes the dialog, leaving the item list open for further edits.
        Button btnCancel = (Button) confirmDialog.findViewById(R.id.btnConfirmCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();

    }

    @Override
    public void listChanged() {
        // Keeps the displayed total in step with the edits the adapter reports.
        orderItemFragment.updateTotalAmount();
    }

    /**
     * @param message - Message string to be shown.
     * @param success  - decides the icon of the dialog and whether the activity returns its result
     */
    private void showConfirmation(String message, final boolean success) {
        // Only success finishes the activity and returns worklistItem; after a failure, OK just
        // closes the alert so the order can be confirmed again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra("worklist", worklistItem);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

        if (success) {
            builder.setIcon(R.drawable.ic_alert_success);
        } else {
            builder.setIcon(R.drawable.ic_alert_fail);
        }

        builder.show();
    }

    @Override
    public void selectedPerson(Patient person) {
        // Clearing the flag makes Back from the test picker return to the person list.
        newPerson = false;

        // The hidden patient form holds the chosen person's details, which later feed the item
        // list and the order request.
        patientFragment.PersonId = person.getPersonId();
        patientFragment.setPatientName(person.getName());
        patientFragment.setPatientGender(person.getGender());
        patientFragment.setPatientAge(person.getAge());
        patientFragment.setPatientPhone(person.getPhone());

        fragmentManager.beginTransaction().hide(personFragment).commit();

        // check last items
        if (orderItemFragment.hasItems()) {
            orderItemFragment.setPatientAge(patientFragment.getPatientAge());
            orderItemFragment.setPatientGender(patientFragment.getPatientGender());
            orderItemFragment.setPatientName(patientFragment.getPatientName());

            mOptionsMenu.findItem(R.id.action_add_new_test).setVisible(true);
            fragmentManager.beginTransaction().show(orderItemFragment).commit();
        } else {
            fragmentManager.beginTransaction().show(addTestsTabHostFragment).commit();
        }
    }

    @Override
    public void newPerson() {
        newPerson = true;
        fragmentManager.beginTransaction().hide(personFragment).show(patientFragment).commit();

        // onCreate can call this before the menu exists, so the menu item is changed only when the
        // menu is there.
        if (mOptionsMenu != null) {
            mOptionsMenu.findItem(R.id.action_add_person_next).setVisible(true);
        }
        // PersonId 0 and empty fields mark the form as a fresh person, clearing any earlier
        // selection.
        patientFragment.PersonId = 0;
        patientFragment.setPatientAge("");
        patientFragment.setPatientName("");
        patientFragment.setPatientGender("");
        patientFragment.setPatientPhone("");
    }
}
