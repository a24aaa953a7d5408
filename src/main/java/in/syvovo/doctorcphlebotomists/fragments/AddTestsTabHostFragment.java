/*
 * Hosts four tabs (deals, common tests, test search and health checks) whose fragments are nested
 * through this fragment's child fragment manager. It also holds an order id or a slot id, and the
 * two setters keep both from being set through them. The host activity must implement
 * OnTestsAddedListener: onAttach casts it into the callback field and fails at attach time
 * otherwise. The tab host is rebuilt on each onCreateView and dropped in onDestroyView.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.fragments.addtests.AddCommonTestFragment;
import in.syvovo.doctorcphlebotomists.fragments.addtests.AddDealFragment;
import in.syvovo.doctorcphlebotomists.fragments.addtests.SearchHealthCheckFragment;
import in.syvovo.doctorcphlebotomists.fragments.addtests.SearchTestFragment;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;

public class AddTestsTabHostFragment extends Fragment {

    private FragmentTabHost mTabHost;
    private View mView;
    private Activity activity;
    /**
     * Holds the host activity, cast in onAttach; it stays null until the fragment is attached.
     */
    OnTestsAddedListener testsAddedCallback;

    public String order_id;
    public Integer slot_id;

    /**
     * The host activity implements this to receive the chosen product and deal.
     */
    public interface OnTestsAddedListener {
        void selectedTests(AddableProduct addableProduct, AddableDeal addableDeal);
    }

    /**
     * Throws when an order id is already set, so setOrderId("A1") followed by setSlotId(5) fails.
     * The check reads only order_id, so even setSlotId(null) throws in that state.
     */
    public void setSlotId(Integer slot_id) throws Exception {
       if (order_id!=null)
           throw new Exception("Order Id is set cannot set slot id");
        this.slot_id = slot_id;
    }

    /**
     * Mirror of setSlotId: this fails once slot_id holds any non-null value.
     */
    public void setOrderId(String order_id) throws Exception {
        if (slot_id!=null)
            throw new Exception("Slot Id is set cannot set order id");

        this.order_id = order_id;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Tabhost uses the Activity Context and the child Fragment manager
        mTabHost = new FragmentTabHost(getActivity());
        // The child fragment manager makes the tab fragments belong to this fragment, so they live
        // and go with it rather than with the activity.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_add_tests_tab_host);

        //deals
        Bundle dealsTab = new Bundle();
        // Each bundle becomes the arguments of its tab's fragment when the tab host creates that
        // fragment. The string given to newTabSpec is the tag that identifies the tab.
        dealsTab.putInt("Deals",1);
        // Deals is added first, so it is the tab shown when the view opens.
        mTabHost.addTab(mTabHost.newTabSpec("DealsTab").setIndicator("Deals"),
                AddDealFragment.class, dealsTab);

        //common tests
        Bundle commonTestTab = new Bundle();
        commonTestTab.putInt("CommonTests",2);
        mTabHost.addTab(mTabHost.newTabSpec("CommonTestTab").setIndicator("Common Tests"),
                AddCommonTestFragment.class, commonTestTab);

        //Search Tests
        Bundle searchTestTab = new Bundle();
        searchTestTab.putInt("SearchTests",2);
        mTabHost.addTab(mTabHost.newTabSpec("SearchTestTab").setIndicator("Search Tests"),
                SearchTestFragment.class, searchTestTab);

        //health check
        Bundle healthCheckTab = new Bundle();
        healthCheckTab.putInt("HealthChecks",2);
        mTabHost.addTab(mTabHost.newTabSpec("HealthCheckTab").setIndicator("Health Check"),
                SearchHealthCheckFragment.class, healthCheckTab);



        return mTabHost;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Nullifying the tab host before exit
        mTabHost = null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            testsAddedCallback = (OnTestsAddedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTestsAddedListener");
        }
    }
}
