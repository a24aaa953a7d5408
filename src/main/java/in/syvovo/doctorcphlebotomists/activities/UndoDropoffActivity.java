/*
 * Lets the user pick one previously marked dropoff and undo it on the server. The "dropoffs" extra
 * fills a list; when it is empty, a centered message replaces the list and the confirm button is
 * hidden. Otherwise the confirm button reads the adapter's selected position, asks for
 * confirmation, shows a progress dialog and sends the selected dropoff's id through the dropoff
 * service. Success returns RESULT_OK and finishes; failure closes the progress dialog and shows an
 * alert, leaving the user on the page.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.UndoDropoffAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Dropoff;
import in.syvovo.doctorcphlebotomists.models.GenericResult;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UndoDropoffActivity extends Activity {

    /**
     * Kept so the listeners and dialogs built in onCreate can use the activity as their context.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undo_dropoff);

        Intent intent = getIntent();
        // The extra must be present, since its size is read right away.
        final ArrayList<Dropoff> dropoffList = intent.getParcelableArrayListExtra("dropoffs");

        int numDropoffs = dropoffList.size();
        // With nothing to undo, the message is shown and both the list and the confirm button are
        // hidden, so no request can start.
        if (numDropoffs == 0) {
            TextView undoDropoffText = (TextView) findViewById(R.id.undoDropoffText);
            undoDropoffText.setText(R.string.no_dropoffs_marked);
            undoDropoffText.setGravity(Gravity.CENTER);
            findViewById(R.id.noUndoDropoffs).setVisibility(View.VISIBLE);
            findViewById(R.id.undoListItems).setVisibility(View.GONE);
            findViewById(R.id.dropoffConfirm).setVisibility(View.GONE);
        } else {
            ListView listView = (ListView) findViewById(R.id.undoListItems);
            final UndoDropoffAdapter undoDropoffAdapter = new UndoDropoffAdapter(context, R.layout.undo_dropoff_item, dropoffList);
            listView.setAdapter(undoDropoffAdapter);
            // Built once and reused for every undo attempt; touches outside it do not cancel it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Undoing Dropoff...");
            Button dropoffConfirm = (Button) findViewById(R.id.dropoffConfirm);
            dropoffConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens until a dropoff is selected.
                    if (undoDropoffAdapter.mSelectedPosition < 0) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Confirm");
                    builder.setMessage("Are you sure you want to undo this ? ");
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // undo this dropoff
                            Integer selectedPosition = undoDropoffAdapter.mSelectedPosition;
                            // The position is read again when Yes is tapped and used to fetch the
                            // dropoff from the adapter. Its id is what the server receives.
                            Dropoff selectedDropoff = (Dropoff) undoDropoffAdapter.getItem(selectedPosition);
                            progressDialog.show();
                            SyvoVoApi.DropoffService dropoffService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.DropoffService.class);
                            // Both outcomes close the progress dialog first; only success sets a
                            // result and finishes with the right-slide transition.
                            dropoffService.undoDropoffs(selectedDropoff.getId(), new Callback<GenericResult>() {
                                @Override
                                public void success(GenericResult genericResult, Response response) {
                                    progressDialog.dismiss();
                                    Intent outIntent = new Intent();
                                    UndoDropoffActivity.this.setResult(Activity.RESULT_OK, outIntent);
                                    UndoDropoffActivity.this.finish();
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    progressDialog.dismiss();
                                    showAlert(null, "Some unknown error happened on server");
                                }
                            });
                        }
                    });

                    // Tapping No only closes the dialog, and nothing is sent.
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog confirmDialog = builder.create();
                    Window window = confirmDialog.getWindow();
                    // The dialog's window asks for the soft keyboard to be shown whenever the
                    // dialog is visible.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    confirmDialog.show();

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
            // handle the back or home button pressed by the user
            case android.R.id.home:
                // Home takes the same exit path as back.
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    private void showAlert(String title, String message) {
        if (title == null || title.isEmpty()) title = "Alert";
        // A null or empty title falls back to "Alert"; OK only closes the dialog.
        new AlertDialog.Builder(context)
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
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back also returns RESULT_OK, so the caller gets the same code whether or not a dropoff
        // was undone.
        this.setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
        super.onBackPressed();
    }
}
