/*
 * Lets the user attach a PPBS slot to the order passed in the launching intent. The user either
 * picks one of the slots the server returns for that order or chooses a custom time as a special
 * appointment. onCreate wires the views, shows a spinner and requests the slot list; once the list
 * arrives, tapping a row records it in selectedSlot and reveals the confirm button. Both confirm
 * paths ask for confirmation in a dialog, reuse the same progress dialog and pass their request
 * the callback built by addPpbsSlotCallback. That callback's success dialog returns RESULT_OK to
 * the caller and closes the screen.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PpbsSlotAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.Slot;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddPpbsOrderActivity extends Activity {
    private static final String TAG = AddPpbsOrderActivity.class.getName();
    private ListView ppbsSlotItems;
    private Menu mOptionsMenu;
    private ProgressDialog mProgressDialog;
    private PpbsSlotAdapter slotItemAdapter;
    private Button btnConfirmPpbsSlot;
    private Button btnConfirmSpecialAppointment;
    /**
     * Set only by a row tap in the slot list; the existing-slot confirm button reads it for both
     * its message and its request.
     */
    private Slot selectedSlot;
    private LinearLayout llExistingSlots;
    private LinearLayout llSpecialAppointment;
    private TextView tvCreateSpecialAppointment;
    private TimePicker tpSpecialAppointmentPicker;
    /**
     * Read from the intent extra "order"; its id keys the slot fetch and both add requests, so the
     * screen depends on this extra being supplied.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity context = this;
        setContentView(R.layout.activity_add_ppbs);

        order = getIntent().getParcelableExtra("order");

        ppbsSlotItems = (ListView) findViewById(R.id.lvPpbsSlots);
        btnConfirmPpbsSlot = (Button) findViewById(R.id.btnConfirmExistingPpbsSlot);
        btnConfirmSpecialAppointment = (Button) findViewById(R.id.btnConfirmSpecialAppointment);

        llExistingSlots = (LinearLayout) findViewById(R.id.llExistingSlots);
        llSpecialAppointment = (LinearLayout) findViewById(R.id.llSpecialAppointment);
        tvCreateSpecialAppointment = (TextView) findViewById(R.id.tvCreateSpecialAppointment);
        tpSpecialAppointmentPicker = (TimePicker) findViewById(R.id.tpSpecialAppointmentPicker);

        // Starts on the existing-slot list; the special-appointment panel stays hidden until the
        // create link is tapped.
        llExistingSlots.setVisibility(View.VISIBLE);
        llSpecialAppointment.setVisibility(View.GONE);


        final SyvoVoApi.SlotService getSlotService = SyvoVoApi.getRestAdapter(this).create(SyvoVoApi.SlotService.class);

        // One progress dialog serves the slot fetch and both add requests; its message is reset
        // before each show so the text matches the current request.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Slots");
        mProgressDialog.show();


        // Only swaps the two panels; no handler in this class switches back to the slot list.
        tvCreateSpecialAppointment.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llExistingSlots.setVisibility(View.GONE);
                llSpecialAppointment.setVisibility(View.VISIBLE);
            }
        });

        btnConfirmSpecialAppointment.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer uiHour;
                String  strPostFix;

                // Converts the picker's 24-hour value for the confirmation text only, e.g. 15
                // becomes "3 PM", 12 stays "12 PM" and 9 becomes "9 AM".
                if ( tpSpecialAppointmentPicker.getCurrentHour() <12 ) { //AM
                    uiHour      = tpSpecialAppointmentPicker.getCurrentHour();
                    strPostFix  = "AM";
                } else { //PM
                    uiHour      = tpSpecialAppointmentPicker.getCurrentHour() == 12 ? 12 : tpSpecialAppointmentPicker.getCurrentHour() % 12;
                    strPostFix  = "PM";

                }

                new AlertDialog.Builder(context)
                        .setTitle("Confirm Special Appointment")
                        .setMessage("Are you sure you want to add slot at " + uiHour + ":"
                                + String.format("%02d", tpSpecialAppointmentPicker.getCurrentMinute()) + " " + strPostFix+ "?" )
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mProgressDialog.setMessage("Adding PPBS Slot");
                                mProgressDialog.show();

                                SyvoVoApi.SlotService addSlotService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.SlotService.class);

                                // The server receives the picker's raw 24-hour hour and minute,
                                // not the 12-hour text shown in the dialog; the leading true is
                                // passed as is.
                                addSlotService.addSpecialAppointment(true, order.getOrderId(), tpSpecialAppointmentPicker.getCurrentHour(),
                                                tpSpecialAppointmentPicker.getCurrentMinute(),addPpbsSlotCallback());


                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The fetch is asynchronous, and the list gets its adapter and row-tap handling only
        // inside success, so no slot can be chosen until the response arrives.
        getSlotService.getPpbsSlots(order.getOrderId(), new Callback<List<Slot>>() {
            @Override
            public void success(List<Slot> ppbsSlots, Response response) {


                mProgressDialog.dismiss();
                // The adapter starts from an empty list and is filled through addSlots with the
                // server's slots.
                slotItemAdapter = new PpbsSlotAdapter(context,R.layout.slot_item,new ArrayList<Slot>());
                ppbsSlotItems.setAdapter(slotItemAdapter);
                slotItemAdapter.addSlots(ppbsSlots);
                ppbsSlotItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Slot slot = slotItemAdapter.getItem(position);
                        // Marks the slot in the adapter and keeps it in selectedSlot; each new tap
                        // replaces the previous choice.
                        slotItemAdapter.selectSlot(slot);
                        selectedSlot = slot;
                        btnConfirmPpbsSlot.setVisibility(View.VISIBLE);
                    }
                });

            }



            @Override
            public void failure(RetrofitError retrofitError) {
                    // After a failed fetch the list never gets an adapter, so the
                    // special-appointment panel is the only way left to add a slot.
                    Log.e(TAG, retrofitError.getMessage());
                    mProgressDialog.dismiss();
                    new AlertDialog.Builder(context)
                            .setMessage("Something Went Wrong. :(")
                            .setIcon(R.drawable.ic_alert_fail)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
            }
        });

        // Reads selectedSlot, which only the list's row-tap handler assigns.
        btnConfirmPpbsSlot.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Confirm PPBS Slot")
                        .setMessage("Are you sure you want to add slot at " + selectedSlot.getSlotText() + "?")
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mProgressDialog.setMessage("Adding PPBS Slot");
                                mProgressDialog.show();

                                SyvoVoApi.SlotService addSlotService = SyvoVoApi.getRestAdapter(AddPpbsOrderActivity.this).create(SyvoVoApi.SlotService.class);

                            addSlotService.addPpbsSlot(selectedSlot.getSlotId(), order.getOrderId(),addPpbsSlotCallback());



                            }
                        })
                         .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });


    }


    /**
     * Builds a fresh callback for each add request, shared by the existing-slot and
     * special-appointment paths. The returned Boolean is not inspected, so any response Retrofit
     * reports as a success is treated as an added slot.
     */
    private Callback<Boolean> addPpbsSlotCallback() {
        return new Callback<Boolean>() {
            @Override
            public void success(Boolean ppbsSlotAdded, Response response) {
                Log.d(TAG, "Success");
                mProgressDialog.dismiss();
                new AlertDialog.Builder(AddPpbsOrderActivity.this)
                        .setMessage("Succesfully added PPBS slot")
                        .setIcon(R.drawable.ic_alert_success)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button of the success dialog leaves the screen, so
                                // the caller receives its result after the user acknowledges.
                                backToParentActivity();

                            }
                        })
                        .show();

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, retrofitError.getMessage());
                // After a failed add the user stays on this screen and can retry either path.
                mProgressDialog.hide();
                new AlertDialog.Builder(AddPpbsOrderActivity.this)
                        .setMessage("Something Went Wrong. :(")
                        .setIcon(R.drawable.ic_alert_fail)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        };
    }

    /**
     * Returns RESULT_OK with an empty intent, so the caller learns only that a slot was added, not
     * which one.
     */
    private void backToParentActivity() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
