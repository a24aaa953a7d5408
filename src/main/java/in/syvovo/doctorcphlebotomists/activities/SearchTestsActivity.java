/*
 * Hosts the test-search tab fragment declared in the layout, hands it the slot id from the
 * launching intent and makes sure the fragment is shown.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.fragments.AddTestsTabHostFragment;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;

public class SearchTestsActivity extends FragmentActivity implements AddTestsTabHostFragment.OnTestsAddedListener {

    private static final String TAG = SearchTestsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tests);

        Intent intent = getIntent();
        // A missing "slot_id" extra gives 0.
        final Integer slotId = intent.getIntExtra("slot_id", 0);

        FragmentManager fm = getSupportFragmentManager();

        // The fragment is looked up by its layout id, so it exists only after setContentView has
        // inflated the layout.
        AddTestsTabHostFragment addTestsTabHostFragment = (AddTestsTabHostFragment) fm.findFragmentById(R.id.addTestsTabHostFragment);

        // An exception while passing the slot id is only logged under the class-name tag, and the
        // fragment is still shown.
        try {
            addTestsTabHostFragment.setSlotId(slotId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        fm.beginTransaction().show(addTestsTabHostFragment).commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
            // handle the back or home button pressed by the user
            case android.R.id.home:
                // Home runs the back handling first, then applies the right-slide transition.
                onBackPressed();
                result = true;
                overridePendingTransition(R.anim.trans_right_in,
                        R.anim.trans_right_out);
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    @Override
    public void selectedTests(AddableProduct addableProduct, AddableDeal addableDeal) {

    }
}
