package in.syvovo.doctorcphlebotomists.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import in.syvovo.doctorcphlebotomists.R;

/**
 * The deposits and collections screen opened on its upload tab, for re-uploading a rejected
 * deposit.
 */
public class CollectionDepositActivity extends CollectionAndDepositActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page 2 is the upload-deposit form.
        ((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(2);
    }
}
