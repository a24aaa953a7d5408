package in.syvovo.doctorcphlebotomists.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.DailyCollectionAmountAdapter;
import in.syvovo.doctorcphlebotomists.models.DailyCollectionAmountItem;

import java.util.List;

/**
 * Lists one day's collections, titled with the "date" extra.
 */
public class DailyCollectionsAmountsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_collections_amounts);

        Intent intent = getIntent();
        List<DailyCollectionAmountItem> dailyCollectionAmountItems = intent.getParcelableArrayListExtra("daily_collection_amount_items");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(intent.getStringExtra("date"));
        }

        ListView listView = (ListView) findViewById(R.id.lv_daily_collection_amounts);
        listView.setAdapter(new DailyCollectionAmountAdapter(this, R.layout.daily_collection_amount_item, dailyCollectionAmountItems));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
