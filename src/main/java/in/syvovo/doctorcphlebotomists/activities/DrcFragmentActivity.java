package in.syvovo.doctorcphlebotomists.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.fragments.ExtraPetrolCostFragment;
import in.syvovo.doctorcphlebotomists.fragments.PhleboReviewsFragment;

/**
 * Hosts the recent feedback or the extra petrol cost fragment, chosen by the fragment_type extra.
 * It is a FragmentActivity under a framework action-bar theme because both fragments call
 * getActivity().getActionBar().
 */
public class DrcFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drc_fragment);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String fragmentType = getIntent().getStringExtra(getString(R.string.fragment_type));
            Fragment fragment;
            if (getString(R.string.fragment_type_reviews).equals(fragmentType)) {
                fragment = new PhleboReviewsFragment();
            } else {
                fragment = new ExtraPetrolCostFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.drc_fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
