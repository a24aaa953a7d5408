/*
 * Fetches the same amounts as CollectionsFragment and builds an approved and a rejected deposit
 * fragment from the response. The approved list is shown first in the activity's deposit_fragment
 * container, and the radio group swaps between the two fragments. It also shows the two totals
 * with a rupee sign. A failure is handled as in CollectionsFragment: a lost connection or other
 * error is logged to analytics and shown in an alert.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CollectionAmountActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.CollectionAmount;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class DepositsFragment extends Fragment {

    /**
     * Analytics events from this fragment are tagged with CollectionAmountActivity's class name.
     */
    private static final String TAG = CollectionAmountActivity.class.getName();
    private ProgressDialog mProgressDialog;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deposit, container, false);
        context = getActivity().getApplicationContext();

        getCollectionAmounts(view);

        return view;
    }

    /**
     * Shows a blocking spinner and fetches the amounts. On success it shows the approved list and
     * the totals. The spinner is dismissed on both paths; an answer that comes after the screen
     * was left is dropped.
     */
    public void getCollectionAmounts(final View view) {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Collection Amounts...");
        mProgressDialog.show();
        SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.CollectionAmountService.class).getCollectionAmounts(new Callback<CollectionAmount>() {
            @Override
            public void success(CollectionAmount collectionAmount, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came

                // Both fragments are built once per response and reused on every radio switch,
                // each keeping the list it was given.
                final ApprovedDepositsFragment approvedDepositsFragment = new ApprovedDepositsFragment(collectionAmount.getApprovedDepositsList());
                final RejectedDepositsFragment rejectedDepositsFragment = new RejectedDepositsFragment(collectionAmount.getRejectedDepositsList());

                RadioGroup rg = (RadioGroup)view.findViewById(R.id.radioGroup);
                // The approved list is shown first, before any radio change. This uses the
                // activity's fragment manager with deposit_fragment as the container. The answer
                // may come while the screen is stopped; a re-created screen fetches the lists again.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.deposit_fragment, approvedDepositsFragment);
                fragmentTransaction.commitAllowingStateLoss();

                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The choice goes by the checked button's label: only "Approved" shows the
                        // approved list, and any other label shows the rejected one.
                        int rdbtnId = group.getCheckedRadioButtonId();
                        RadioButton rdbtn = (RadioButton) view.findViewById(rdbtnId);
                        if (rdbtn.getText().toString().equals("Approved")) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.deposit_fragment, approvedDepositsFragment);
                            fragmentTransaction.commit();

                        } else {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.deposit_fragment, rejectedDepositsFragment);
                            fragmentTransaction.commit();
                        }

                    }
                });


                ((TextView) view.findViewById(R.id.total_amount_to_deposit)).setText("\u20B9 "+collectionAmount.getTotalAmountToDeposit().toString());
                ((TextView) view.findViewById(R.id.total_unverified_deposits_amount)).setText("\u20B9 "+collectionAmount.getTotalUnverifiedDepositsAmount().toString());

                // The spinner is dismissed after the list and totals are set. If a total is null,
                // toString throws first and the spinner stays up.
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // The Activity check comes before failureCase because the alert needs a live
                // Activity.
                if (getActivity() == null) return; // the screen was left before the answer came
                failureCase(error);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Same handling as in CollectionsFragment: the cause's exact class detects a lost connection,
     * and any other error logs its message and response body before a generic alert.
     */
    private void failureCase(RetrofitError error) {
        if (error != null && error.getCause() != null && error.getCause().getClass() != null && error.getCause().getClass() == NoConnectivityException.class) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else {
            if (error != null && error.getMessage() != null) {

                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage() + " " + json);
                } else {
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + error.getMessage());
                }
            } else {
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "Server error occured: " + "unknown");
            }
            showAlert("Error Happened. Please contact SyvoVo Office.");
        }
    }

    private void showAlert(String msg) {
        // dialogs need an Activity context, an application context has no window token
        new AlertDialog.Builder(getActivity())
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Empty handler: tapping OK only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
