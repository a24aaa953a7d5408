/*
 * Lists the individual tests that can be added to an order or a slot, fetched from the server, and
 * filters them as the user types. onCreateView copies order_id and slot_id from the parent tab
 * host. onActivityCreated then sets up the list, the tap handler and the search watcher, and
 * starts an unfiltered load. Each request shows the progress bar in place of the list, and the
 * common callback installs a new adapter only for answers that match latestSearchTerm. A tapped
 * product or deal goes to the host activity through OnTestsAddedListener.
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

public class SearchTestFragment extends Fragment {

    private static final String TAG = SearchTestFragment.class.getName();
    /**
     * The host activity, cast in onActivityCreated, which is told about each tapped item.
     */
    AddTestsTabHostFragment.OnTestsAddedListener testsAddedCallback;
    private View mView;
    private Activity mActivity;
    /**
     * Set from the parent in onCreateView. It is used only when order_id is null or empty, and
     * only when above zero.
     */
    public Integer slot_id;
    public String order_id;
    private ListView addableTestItems;
    private AddTestItemAdapter mItemAdapter;
    private ContentLoadingProgressBar pbSearchTests;
    /**
     * The last text typed, written by the watcher and read by the callback to discard answers to
     * outdated terms.
     */
    private String latestSearchTerm;

    public SearchTestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_search_test, container, false);

        // Requires an AddTestsTabHostFragment parent: another parent fails the cast, and none at
        // all makes the next two reads throw a NullPointerException.
        AddTestsTabHostFragment parentFrag = (AddTestsTabHostFragment) getParentFragment();

        slot_id = parentFrag.slot_id;
        order_id = parentFrag.order_id;
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has run, so mView and both ids are ready for the lookups and
        // the first request below.
        mActivity = getActivity();

        pbSearchTests = (ContentLoadingProgressBar) mView.findViewById(R.id.pbSearchTests);

        //Pass back the selected tests to the host activity
        try {
            // A host activity without the listener fails here, with a clearer message, rather than
            // on the first tap.
            testsAddedCallback = (AddTestsTabHostFragment.OnTestsAddedListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString()
                    + " must implement OnTestsAddedListener");
        }

        //Setup Available Tests List behavior
        addableTestItems = (ListView) mView.findViewById(R.id.lvSearchTests);
        mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_product_item, new ArrayList<>());
        addableTestItems.setAdapter(mItemAdapter);
        addableTestItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads the current mItemAdapter field, which the watcher and the callback
                // replace over time.
                Object addedTest = mItemAdapter.getItem(position);
                // The class is compared exactly, so subclasses and rows like titles take the log
                // branch. The listener receives either a product or a deal, with the other
                // argument null.
                if (addedTest.getClass() == AddableProduct.class) {
                    testsAddedCallback.selectedTests((AddableProduct) addedTest, null);
                } else if (addedTest.getClass() == AddableDeal.class) {
                    testsAddedCallback.selectedTests(null, (AddableDeal) addedTest);
                } else {
                    Log.d(TAG, "Clicked Title");
                }
            }
        });

        try {
            // This is the initial unfiltered load. A missing id only prints the exception, leaving
            // the list empty.
            fillAvailableProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EditText etSearchTests = (EditText) mView.findViewById(R.id.etSearchTests);
        etSearchTests.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The term is saved before the request is sent, so the callback can tell
                    // whether an answer is current.
                    latestSearchTerm = s.toString();
                    // An empty adapter is swapped in so the previous rows disappear while the
                    // request runs.
                    mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_product_item, new ArrayList<>());
                    addableTestItems.setAdapter(mItemAdapter);
                    // Empty text reloads the full list with a null query instead of searching.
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

    private void fillAvailableProducts() throws Exception {
        pbSearchTests.setVisibility(View.VISIBLE);
        addableTestItems.setVisibility(View.GONE);
        Context context = mActivity.getApplicationContext();
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.AddToOrderService addToOrderService = restAdapter.create(SyvoVoApi.AddToOrderService.class);
        // order_id is checked first. For example, order_id null with slot_id 12 loads by slot 12,
        // while order_id null with slot_id 0 or null throws.
        if (order_id != null && !order_id.isEmpty()) {
            addToOrderService.getProducts(order_id, null, getProductCallBack(context));
        } else if (slot_id != null && slot_id > 0) {
            addToOrderService.getProducts(slot_id, null, getProductCallBack(context));
        } else {
            // Visibility is reset before throwing so the screen is not stuck on the progress bar.
            pbSearchTests.setVisibility(View.GONE);
            addableTestItems.setVisibility(View.VISIBLE);
            throw new Exception("Neither slot id or order id is set");
        }
    }

    /**
     * Identical to the no-argument lookup, except that search_query is sent for server-side
     * filtering. It is called only with non-empty text.
     */
    private void fillAvailableProducts(String search_query) throws Exception {
        pbSearchTests.setVisibility(View.VISIBLE);
        addableTestItems.setVisibility(View.GONE);
        Context context = mActivity.getApplicationContext();
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.AddToOrderService addToOrderService = restAdapter.create(SyvoVoApi.AddToOrderService.class);
        if (order_id != null && !order_id.isEmpty()) {
            addToOrderService.getProducts(order_id, search_query, getProductCallBack(context));
        } else if (slot_id != null && slot_id > 0) {
            addToOrderService.getProducts(slot_id, search_query, getProductCallBack(context));
        } else {
            pbSearchTests.setVisibility(View.GONE);
            addableTestItems.setVisibility(View.VISIBLE);
            throw new Exception("Neither slot id or order id is set");
        }
    }

    private Callback<ProductSearchResult> getProductCallBack(final Context context) {
        return new Callback<ProductSearchResult>() {
            @Override
            public void success(ProductSearchResult productSearchResult, Response response) {
                if (getActivity() == null) return; // the screen was left before the answer came
                pbSearchTests.setVisibility(View.GONE);
                addableTestItems.setVisibility(View.VISIBLE);

                // With an empty box any answer is shown; otherwise only an answer whose term
                // equals the newest text is shown. For example, after typing "x" then "xy", a late
                // answer for "x" is skipped because "x" does not equal "xy".
                boolean handleResult = (latestSearchTerm == null || latestSearchTerm.isEmpty());
                if (latestSearchTerm != null && latestSearchTerm.equals(productSearchResult.getTerm())) {
                    handleResult = true;
                }
                if (handleResult) {
                    // A new adapter replaces the old one, so results of different requests are
                    // never combined.
                    mItemAdapter = new AddTestItemAdapter(getActivity(), R.layout.addable_deal_item, new ArrayList<>());
                    addableTestItems.setAdapter(mItemAdapter);
                    mItemAdapter.addProducts(productSearchResult.getAddableProducts());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pbSearchTests.setVisibility(View.GONE);
                addableTestItems.setVisibility(View.VISIBLE);
                // A null message is logged as the text "null" through String.valueOf. The list
                // keeps the adapter it had, which after a search is the empty one.
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        };
    }

}
