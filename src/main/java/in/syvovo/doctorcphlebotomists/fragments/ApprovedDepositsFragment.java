/*
 * Shows a given list of approved deposits in a three-column list headed Date, Reason and Amount.
 * The list comes in through the constructor and is read only when the view is built, so each
 * onCreateView shows the list's contents at that moment.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CollectionAmountActivity;
import in.syvovo.doctorcphlebotomists.adapters.ApprovedDepositDetailsAdapter;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;

import java.util.ArrayList;
import java.util.List;

public class ApprovedDepositsFragment  extends Fragment {

    private static final String TAG = CollectionAmountActivity.class.getName();
    private ProgressDialog mProgressDialog;
    private Context context;
    /**
     * Holds the same list object that DepositsFragment passes in after its fetch; the no-argument
     * constructor sets it to an empty list instead.
     */
    private List<CollectionAmountItem> approvedDeposit;

    /**
     * For the framework, which re-creates the fragment after a rotation or a restore; the list
     * stays empty until DepositsFragment has fetched it again.
     */
    public ApprovedDepositsFragment() {
        this(new ArrayList<>());
    }

    public ApprovedDepositsFragment(List<CollectionAmountItem> approvedDepositsList) {
        this.approvedDeposit = approvedDepositsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_approved_deposit, container, false);
        context = getActivity().getApplicationContext();

        ((TextView)view.findViewById(R.id.appLeftItem)).setText("Date");
        ((TextView)view.findViewById(R.id.appCenterItem)).setText("Reason");
        ((TextView)view.findViewById(R.id.appRightItem)).setText("Amount");

        ListView lvApprovedDeposits = (ListView) view.findViewById(R.id.lvApprovedDepositList);

        // A new adapter over the held list is made every time the view is created, for example on
        // switching back from the rejected tab.
        final ApprovedDepositDetailsAdapter adapter = new ApprovedDepositDetailsAdapter(context,
                R.layout.deposit_approved_item,
                approvedDeposit);
        lvApprovedDeposits.setAdapter(adapter);


        return view;
    }
}
