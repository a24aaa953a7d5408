/*
 * Shows a test's profile items as a nested, multi-level list, titled with the test name. copyData
 * turns the "profile_items" extra into recycler items recursively, placing each level of products
 * one level deeper. The list is set up with click listeners removed and with click toggling and
 * accordion mode turned off. Leaving through back or home returns RESULT_OK.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.multilevelview.MultiLevelRecyclerView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.ProfileItemAdapter;
import in.syvovo.doctorcphlebotomists.models.ProfileItem;
import in.syvovo.doctorcphlebotomists.models.ProfileItemRecyclerItem;

import java.util.ArrayList;
import java.util.List;

public class ShowProfileItemActivity extends AppCompatActivity {


    /**
     * Activity reference used as the context for building dialogs.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_profile_item);

        Intent intent = getIntent();
        // Both extras are expected; a null item list would make copyData throw in its loop.
        List<ProfileItem> profileItems = intent.getParcelableArrayListExtra("profile_items");
        String testName = intent.getStringExtra("test_name");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(testName);
        }

        MultiLevelRecyclerView multiLevelRecyclerView = findViewById(R.id.rv_list);
        multiLevelRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // copyData returns List<?>, so an unchecked cast is needed to hand the items to the
        // adapter.
        List<ProfileItemRecyclerItem> clonedProfileItems = (List<ProfileItemRecyclerItem>) copyData(profileItems, 0);
        multiLevelRecyclerView.setAdapter(new ProfileItemAdapter(this, clonedProfileItems,multiLevelRecyclerView));
        // With click listeners removed and toggling on click turned off, tapping a row does not
        // expand or collapse it.
        multiLevelRecyclerView.removeItemClickListeners();

        multiLevelRecyclerView.setToggleItemOnClick(false);
        multiLevelRecyclerView.setAccordion(false);


    }


    // builds the nested recycler items, one level deeper per profile item product
    private List<?> copyData(List<ProfileItem> list, int level) {
        // Level 0 is the top. For example, one item with two products gives a level-0 item with
        // two level-1 children. Recursion stops at items whose product list is empty, and that
        // list must be non-null.
        List<ProfileItemRecyclerItem> recyclerItems = new ArrayList<>();
        for (ProfileItem profileItem : list) {
            ProfileItemRecyclerItem recyclerItem = new ProfileItemRecyclerItem(level);
            recyclerItem.setProfileItemName(profileItem.getProfileItemName());
            // The raw List cast lets the recycler items be added as children despite the wildcard
            // return type.
            recyclerItem.addChildren((List) copyData(profileItem.getProfileItemProducts(), level + 1));
            recyclerItems.add(recyclerItem);
        }
        return recyclerItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
            // handle the back or home button pressed by the user
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    private void showAlert(String title, String message) {
        if (title == null || title.isEmpty()) title = "Alert";
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with an empty intent on every exit through back or home.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
        super.onBackPressed();
    }
}
