/*
 * Shows the health checks that can be added to an order or a slot, loads them from the server, and
 * lets the user narrow them by typing a search term. When the view is created, the parent tab host
 * supplies order_id and slot_id. onActivityCreated then sets up the list, the tap handler and the
 * text watcher, and makes the first unfiltered request. Each request hides the list behind the
 * progress bar; the shared callback swaps in a new adapter only if the answer still matches
 * latestSearchTerm. Tapping a product or deal row hands it to the host activity through
 * OnTestsAddedListener.
 */
package in.syvovo.doctorcphlebotomists.fragments.addtests;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.AddTestItemAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.fragments.AddTestsTabHostFragment;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;
import in.syvovo.doctorcphlebotomists.models.ProductSearchResult;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchHealthCheckFragment extends Fragment {
    private static final String TAG = SearchHealthCheckFragment.class.getName();
    /**
     * Holds the host activity, cast in onActivityCreated, which receives each tapped product or
     * deal.
     */
    AddTestsTabHostFragment.OnTestsAddedListener testsAddedCallback;
    private View mView;
    private Activity mActivity;
    /**
     * Copied from the parent tab host in onCreateView. A request uses it only when order_id is
     * null or empty, and only if the value is above zero.
     */
    public Integer slot_id;
    public String order_id;
    private ListView addableTestItems;
    private AddTestItemAdapter mItemAdapter;
    private ContentLoadingProgressBar pbSearchHealthCheck;
    /**
     * Newest text from the search box, shared by the watcher and the response callback so that
     * answers to older terms can be dropped.
     */
    private String latestSearchTerm;

    public SearchHealthCheckFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_search_health_check, container, false);

        // This fragment must be nested in an AddTestsTabHostFragment: any other parent fails the
        // cast, and no parent makes the field reads below throw a NullPointerException.
        AddTestsTabHostFragment parentFrag = (AddTestsTabHostFragment) getParentFragment();

        slot_id = parentFrag.slot_id;
        order_id = parentFrag.order_id;
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mView and the copied ids are already set when the views
        // are found and the first request starts.
        mActivity = getActivity();

        pbSearchHealthCheck = (ContentLoadingProgressBar) mView.findViewById(R.id.pbSearchHealthCheck);

        //Pass back the selected tests to the host activity
        try {
            // The exception is rethrown with a clearer message, so a host without the listener
            // fails here rather than on the first tap.
            testsAddedCallback = (AddTestsTabHostFragment.OnTestsAddedListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString()
                    + " must implement OnTestsAddedListener");
        }

        //Setup Available Health Checks List behavior
        addableTestItems = (ListView) mView.findViewById(R.id.lvHealthCheck);
        mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_product_item, new ArrayList<>());
        addableTestItems.setAdapter(mItemAdapter);
        addableTestItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is read at tap time, so this sees whichever adapter the watcher or the
                // callback installed last.
                Object addedTest = mItemAdapter.getItem(position);
                // The class must match exactly: subclasses, and any other row such as a title,
                // fall to the log branch. Each call passes exactly one non-null argument to the
                // listener.
                if(addedTest.getClass() == AddableProduct.class) {
                    testsAddedCallback.selectedTests((AddableProduct) addedTest, null);
                } else if(addedTest.getClass() == AddableDeal.class) {
                    testsAddedCallback.selectedTests(null, (AddableDeal) addedTest);
                } else {
                    Log.d(TAG, "Clicked Title");
                }
            }
        });

        try {
            // This is the first, unfiltered load. If neither id is set, the exception is only
            // printed and the list stays empty.
            fillAvailableProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EditText etSearchHealthCheck = (EditText) mView.findViewById(R.id.etSearchHealthCheck);
        etSearchHealthCheck.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The text is stored before the request so that the callback compares each
                    // answer against the newest text.
                    latestSearchTerm = s.toString();
                    // A fresh empty adapter clears the old rows at once while the new request is
                    // in flight.
                    mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_product_item, new ArrayList<>());
                    addableTestItems.setAdapter(mItemAdapter);
                    // An emptied box returns to the unfiltered list, which is requested with a
                    // null query.
                    if (latestSearchTerm.isEmpty()) {
                        fillAvailableProducts();
                    } else {
                        fillAvailableProducts(s.toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    private void fillAvailableProducts() throws Exception{
        pbSearchHealthCheck.setVisibility(View.VISIBLE);
        addableTestItems.setVisibility(View.GONE);
        Context context = mActivity.getApplicationContext();
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.AddToOrderService addToOrderService = restAdapter.create(SyvoVoApi.AddToOrderService.class);
        // order_id takes precedence over slot_id. For example, order_id null with slot_id 7
        // requests by slot 7, while order_id null with slot_id 0 reaches the else branch.
        if(order_id != null && !order_id.isEmpty()) {
            addToOrderService.getHealthCheck(order_id, null, getProductCallBack(context));
        } else if(slot_id != null && slot_id > 0) {
            addToOrderService.getHealthCheck(slot_id, null, getProductCallBack(context));
        } else {
            // The list is restored before throwing so the progress bar does not keep spinning.
            pbSearchHealthCheck.setVisibility(View.GONE);
            addableTestItems.setVisibility(View.VISIBLE);
            throw new Exception("Neither slot id or order id is set");
        }
    }

    /**
     * Same lookup as the no-argument form, but passes search_query so the server filters the
     * health checks. The watcher calls it only with non-empty text.
     */
    private void fillAvailableProducts(String search_query) throws Exception{
        pbSearchHealthCheck.setVisibility(View.VISIBLE);
        addableTestItems.setVisibility(View.GONE);
        Context context = mActivity.getApplicationContext();
        RestAdapter restAdapter =  SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.AddToOrderService addToOrderService =  restAdapter.create(SyvoVoApi.AddToOrderService.class);
        if(order_id != null && !order_id.isEmpty()) {
            addToOrderService.getHealthCheck(order_id, search_query, getProductCallBack(context));
        } else if(slot_id != null && slot_id > 0)  {
            addToOrderService.getHealthCheck(slot_id, search_query, getProductCallBack(context));
        } else {
            pbSearchHealthCheck.setVisibility(View.GONE);
            addableTestItems.setVisibility(View.VISIBLE);
            throw new Exception("Neither slot id or order id is set");
        }
    }

    private Callback<ProductSearchResult> getProductCallBack(final Context context) {
        return new Callback<ProductSearchResult>() {
            @Override
            public void success(ProductSearchResult productSearchResult, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came
                pbSearchHealthCheck.setVisibility(View.GONE);
                addableTestItems.setVisibility(View.VISIBLE);

                // Any answer is accepted while the box is empty; otherwise only an answer whose
                // term equals the latest text. For example, typing "ab" then "abc" sends two
                // requests; if the "ab" answer arrives last, "ab" differs from "abc" and it is
                // ignored.
                boolean handleResult = (latestSearchTerm == null || latestSearchTerm.isEmpty());
                if(latestSearchTerm != null && latestSearchTerm.equals(productSearchResult.getTerm())) {
                    handleResult = true;
                }
                if(handleResult) {
                    // The adapter is replaced rather than appended to, so rows from separate
                    // requests never mix.
                    mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_deal_item, new ArrayList<>());
                    addableTestItems.setAdapter(mItemAdapter);
                    mItemAdapter.addProducts(productSearchResult.getAddableProducts());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pbSearchHealthCheck.setVisibility(View.GONE);
                addableTestItems.setVisibility(View.VISIBLE);
                // String.valueOf turns a null error message into the text "null" before logging.
                // The list keeps whatever adapter was set last.
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        };
    }
}
