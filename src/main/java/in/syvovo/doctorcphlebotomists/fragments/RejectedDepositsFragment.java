/*
 * Displays a list of rejected deposits that is supplied by whoever creates the fragment; nothing
 * is fetched here. The constructor stores the list as given, without copying it. onCreateView sets
 * the three column headings and binds that list to a RejectedDepositDetailsAdapter, which uses
 * deposit_rejected_item for each row. An empty list gives a table with headings and no rows.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CollectionAmountActivity;
import in.syvovo.doctorcphlebotomists.adapters.RejectedDepositDetailsAdapter;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;

import java.util.ArrayList;
import java.util.List;

public class RejectedDepositsFragment extends Fragment {
    private static final String TAG = CollectionAmountActivity.class.getName();
    private Context context;
    private ProgressDialog mProgressDialog;
    private List<CollectionAmountItem> rejectedDeposit;

    /**
     * For the framework, which re-creates the fragment after a rotation or a restore; the list
     * stays empty until DepositsFragment has fetched it again.
     */
    public RejectedDepositsFragment() {
        this(new ArrayList<>());
    }

    public RejectedDepositsFragment(List<CollectionAmountItem> rejectedCollectionAmount) {
        rejectedDeposit = rejectedCollectionAmount;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflatedLayout = layoutInflater.inflate(R.layout.fragment_rejected_deposit, viewGroup, false);
        // The application context, not the activity, is what the adapter receives.
        context = getActivity().getApplicationContext();

        TextView leftItem = (TextView) inflatedLayout.findViewById(R.id.rejectedLeftItem);
        TextView centerItem = (TextView) inflatedLayout.findViewById(R.id.rejectedCenterItem);
        TextView rightItem = (TextView) inflatedLayout.findViewById(R.id.rejectedRightItem);
        // Headings are set in code in the order Date, Reason, Amount, matching the left, center
        // and right columns of each row.
        leftItem.setText("Date");
        centerItem.setText("Reason");
        rightItem.setText("Amount");
        // The adapter receives the same list object that is held in the field.
        ListAdapter rejectedDepositAdapter = new RejectedDepositDetailsAdapter(context, R.layout.deposit_rejected_item,
                rejectedDeposit);
        ListView rejectedDepositListView = (ListView) inflatedLayout.findViewById(R.id.lvRejectedDepositList);
        rejectedDepositListView.setAdapter(rejectedDepositAdapter);
        return inflatedLayout;
    }
}
