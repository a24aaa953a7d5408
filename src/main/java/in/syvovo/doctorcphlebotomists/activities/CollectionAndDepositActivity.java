/*
 * Shows collections, deposits and an upload-deposit form as three swipeable tabs, and serves as
 * the date and time picker listener for that form. The upload-deposit fragment is held in a field
 * before the pager is built. That lets onDateSet and onTimeSet write the chosen values into its
 * public fields and ask it to display them. A menu item opens the where-to-deposit screen.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.fragments.CollectionsFragment;
import in.syvovo.doctorcphlebotomists.fragments.DepositsFragment;
import in.syvovo.doctorcphlebotomists.fragments.UploadDepositFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both picker listeners, so any picker given this activity as its listener reports its
 * choice here.
 */
public class CollectionAndDepositActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {

    private static final String TAG = CollectionAndDepositActivity.class.getName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CollectionsFragment collectionsView;
    private UploadDepositFragment uploadDepositView ;
    private Menu mOptionsMenu;
    private Context context = this;

    private ProgressDialog mProgressDialog;

    /**
     * monthOfYear comes from DatePicker zero-based, with January as 0, and is stored and passed to
     * showDate unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        uploadDepositView.date = dayOfMonth;
        uploadDepositView.month = monthOfYear;
        uploadDepositView.year = year;
        uploadDepositView.showDate(dayOfMonth,monthOfYear,year);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        uploadDepositView.hour = hourOfDay;
        uploadDepositView.minute = minute;
        uploadDepositView.showTime(hourOfDay,minute);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_collection_and_deposit, menu);
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Opens the where-to-deposit screen with a slide-left transition, then still returns the
        // superclass result.
        if (id == R.id.action_where_to_deposit) {
            Intent intent = new Intent(getApplicationContext(), WhereToDepositActivty.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the pager so the picker callbacks have a target. The same instance
        // becomes the third page; a recreated screen keeps the form restored with it, which the
        // pager shows instead.
        uploadDepositView= new UploadDepositFragment();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof UploadDepositFragment) uploadDepositView = (UploadDepositFragment) fragment;
        setContentView(R.layout.activity_collection_and_deposit);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        actionBar.setTitle("Deposits and Collections");

        initialiseViews();
        setUpTabLayout();
    }

    public void initialiseViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout.setTabTextColors(Color.parseColor("#000000"),Color.parseColor("#00A6FF"));
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(0,166,255));
    }
    private void setUpTabLayout(){
        // Pages are added in tab order, so the upload form sits at position 2. That page reuses
        // the field's instance, so picker results reach the fragment the pager shows.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.add(new CollectionsFragment(),"Collections");
        adapter.add(new DepositsFragment(),"Deposit");
        adapter.add(uploadDepositView,"Upload Deposit");
        tabLayout.newTab().setText("Collections");
        tabLayout.newTab().setText("Deposit");
        tabLayout.newTab().setText("Upload Deposit");
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps the views of all three pages alive whichever tab is shown. The upload
        // form therefore keeps its entered values when the first tab is selected.
        viewPager.setOffscreenPageLimit(2);
        // The visible tabs are built from the adapter's page titles here, and tab selection and
        // page stay in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Holds fragments and titles in two parallel lists. add appends to both, so index i gives page
     * i's fragment and title.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        void add (Fragment fragment, String title){
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * POSITION_NONE tells the pager to treat every item as changed whenever the data set is
         * reported changed, so it rebuilds pages rather than keeping them in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
