/*
 * Lists deals that can be added to an order or a slot and passes the deal or product the user taps
 * to the host activity. The ids are copied from the parent AddTestsTabHostFragment in
 * onCreateView. onActivityCreated then binds the host listener and the adapter and requests the
 * deals. The request uses order_id when it is non-empty, otherwise a positive slot_id. Both
 * callbacks swap the progress bar back for the list.
 */
package in.syvovo.doctorcphlebotomists.fragments.addtests;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.AddTestItemAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.fragments.AddTestsTabHostFragment;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddDealFragment extends Fragment {

    private Activity mActivity;
    private View mView;

    /**
     * Set from the parent fragment in onCreateView. order_id wins over slot_id when the request is
     * chosen.
     */
    public Integer slot_id = null;
    public String order_id = null;

    private AddTestItemAdapter mItemAdapter;
    private ContentLoadingProgressBar pbAddDeal;
    private ListView addableTestItems;

    /**
     * The host activity, cast in onActivityCreated, which receives the tapped item.
     */
    AddTestsTabHostFragment.OnTestsAddedListener testsAddedCallback;

    private static final String TAG = AddDealFragment.class.getName();

    public AddDealFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_add_deal, container, false);

        // Assumes this fragment is nested in AddTestsTabHostFragment; any other parent fails the
        // cast.
        AddTestsTabHostFragment parentFragment = (AddTestsTabHostFragment) getParentFragment();
        this.slot_id = parentFragment.slot_id;
        this.order_id = parentFragment.order_id;

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        pbAddDeal = mView.findViewById(R.id.pbAddDeal);
        try {
            // A host without the listener causes a rethrow with a message naming the activity.
            testsAddedCallback = (AddTestsTabHostFragment.OnTestsAddedListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString() + " must implement OnTestsAddedListener");
        }
        addableTestItems = mView.findViewById(R.id.lvAddableDeals);
        mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_deal_item, new ArrayList<>());
        addableTestItems.setAdapter(mItemAdapter);

        addableTestItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Send the event to the host activity
                Object addedTest = mItemAdapter.getItem(position);
                // Exact class checks: a product goes in the first argument and a deal in the
                // second, with the other left null. Any other row, such as a title, is only
                // logged.
                if (addedTest.getClass() == AddableProduct.class) {
                    testsAddedCallback.selectedTests((AddableProduct) addedTest, null);
                }
                else if (addedTest.getClass() == AddableDeal.class) {
                    testsAddedCallback.selectedTests(null, (AddableDeal) addedTest);
                }
                else
                    Log.d(TAG, "Clicked Title");
            }
        });

        // A missing id is only logged. In that case the progress bar is hidden again and the list
        // stays empty.
        try {
            fillAvailableDeals();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Hides the list behind the progress bar while the request runs. For example, a null order_id
     * with slot_id 3 requests by slot, and a null order_id with slot_id 0 throws.
     */
    private void fillAvailableDeals() throws Exception {
        pbAddDeal.setVisibility(View.VISIBLE);
        addableTestItems.setVisibility(View.GONE);
        Context context = getActivity();
        SyvoVoApi.AddToOrderService addToOrderService = SyvoVoApi.getRestAdapter(context).create(SyvoVoApi.AddToOrderService.class);
        Log.d(TAG, "GETTING DEALS");
        if (order_id != null && !order_id.isEmpty()) {
            addToOrderService.getDeals(order_id, getDealCallback(context));

        } else if (slot_id != null && slot_id > 0) {
            addToOrderService.getDeals(slot_id, getDealCallback(context));
        } else {
            pbAddDeal.setVisibility(View.GONE);
            addableTestItems.setVisibility(View.VISIBLE);
            throw new Exception("Neither slot id or order id is set");
        }
    }

    private retrofit.Callback<List<AddableDeal>> getDealCallback(final Context context) {
        return new Callback<List<AddableDeal>>() {
            @Override
            public void success(List<AddableDeal> addableDeals, Response response) {
                pbAddDeal.setVisibility(View.GONE);
                addableTestItems.setVisibility(View.VISIBLE);
                // An empty list leaves the adapter untouched, so only the visibility swap takes
                // effect.
                if (addableDeals.size() > 0)
                    mItemAdapter.addDeals(addableDeals);
            }

            @Override
            public void failure(RetrofitError error) {
                pbAddDeal.setVisibility(View.GONE);
                addableTestItems.setVisibility(View.VISIBLE);
                // String.valueOf turns a null message into "null" before logging.
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        };
    }

}
