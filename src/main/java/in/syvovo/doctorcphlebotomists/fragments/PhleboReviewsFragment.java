/*
 * Shows the phlebotomist's recent feedback as a list fetched from the server. onCreateView puts up
 * a spinner dialog, starts an asynchronous details request and sets the action bar title, all
 * before the layout is returned. The success callback wraps the result's review map in a
 * RecentReviewsAdapter and attaches it to the list found through the activity. The failure
 * callback records an analytics event and shows an alert. Both callbacks dismiss the same spinner,
 * so it stays up until the server answers.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.LocalDB.EventType;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.RecentReviewsAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.PhlebotomistDetails;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PhleboReviewsFragment extends Fragment {
    /**
     * Held in a field because it is created in onCreateView but dismissed later by whichever
     * request callback runs.
     */
    private ProgressDialog mProgressDialog;
    private static final String TAG = PhleboReviewsFragment.class.getName();

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflatedLayout = layoutInflater.inflate(R.layout.fragment_phlebo_reviews, viewGroup, false);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        // Touches outside the spinner do not close it, so under normal use it goes away only when
        // a callback dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Getting Your Reviews...");
        mProgressDialog.show();
        // The callbacks look up the list view through the activity, so they rely on this
        // fragment's layout being part of the activity by the time an answer is handled.
        getPhlebotomistReviews();
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle("Recent Feedback");

        return inflatedLayout;
    }

    /**
     * The request runs asynchronously, so the callbacks use getActivity() later. getActivity()
     * returns null once the fragment is detached, and then the callbacks do nothing.
     */
    public void getPhlebotomistReviews() {
        // getActivity() must be non-null here, so this method is only usable while the fragment is
        // attached, as it is when called from onCreateView.
        SyvoVoApi.PhlebotomistDetailsService phlebotimistReviewsService = SyvoVoApi.getRestAdapter(getActivity().getApplicationContext())
                .create(SyvoVoApi.PhlebotomistDetailsService.class);
        phlebotimistReviewsService.getPhlebotomistDetails(new Callback<PhlebotomistDetails>() {
            @Override
            public void success(PhlebotomistDetails result, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came
                // Unchecked cast of the result's review data to a map of strings; the whole map is
                // logged and then handed to the adapter as it is.
                Map<String, String> phleboFeedbackReviews = (Map<String, String>) result.getPhleboReviewsPercent();
                Log.i(TAG, String.valueOf(phleboFeedbackReviews));
                ListAdapter recentReviewAdapter = new RecentReviewsAdapter(phleboFeedbackReviews);
                ListView recentFeedbackListView = (ListView) getActivity().findViewById(R.id.lvFeedbackReviews);
                recentFeedbackListView.setAdapter(recentReviewAdapter);
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return; // the screen was left before the answer came
                // The alert is built first and the spinner is dismissed afterwards, on both the
                // offline path and the server-error path.
                failureCase(retrofitError);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Chooses between two messages. Only a cause whose class is exactly NoConnectivityException
     * counts as offline; a subclass would take the server-error path. That path records "Server
     * error occured: " plus the error message and, when a body is present, a space and the body
     * text. For message "500 Internal Server Error" and body {"a":1}, the event reads "Server
     * error occured: 500 Internal Server Error {"a":1}". A null error or null message records
     * "Server error occured: unknown". Every non-offline case ends with the same alert.
     */
    private void failureCase(RetrofitError retrofitError) {
        Context context = getActivity().getApplicationContext();
        if ((retrofitError != null) && (retrofitError.getCause()!=null) && (retrofitError.getCause().getClass()!=null) && (retrofitError.getCause().getClass() == NoConnectivityException.class)) {
            showAlert("No Internet. Please turn on Mobile Data from settings.");
            AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, "No Internet detected in phone");
        } else {
            String error_message = "Server error occured: ";
            if((retrofitError!=null) && (retrofitError.getMessage()!=null)) {
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
                    // The body is cast to TypedByteArray and its bytes are decoded with the
                    // platform default charset.
                    String error_line = " " + new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, error_message + retrofitError.getMessage() + error_line);
                }
                else{
                    AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, error_message + retrofitError.getMessage());
                }
            }
            else{
                AnalyticsEvent.add(context, EventType.OTHERS.toString(), TAG, error_message + "unknown");
            }
            showAlert("Error Happened. Please contact Northwind Office.");
        }
    }

    /**
     * One OK button whose handler does nothing, so pressing it only closes the dialog.
     */
    private void showAlert(String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
