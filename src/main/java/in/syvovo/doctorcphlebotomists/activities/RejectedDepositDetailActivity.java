/*
 * Shows one rejected bank deposit from Intent extras: the slip image, the date, the amount and the
 * rejection reason. Glide loads the slip from the deposit_slip string into the image view, with a
 * spinning CircularProgressDrawable shown until it arrives. Back and the home button both close
 * the screen with RESULT_CANCELED.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;

import in.syvovo.doctorcphlebotomists.R;

import java.io.InputStream;
import java.net.URL;

public class RejectedDepositDetailActivity extends Activity {

    private Context context;
    private Double amount;
    private String deposit_slip;
    private String date;
    private String bank_description;
    private String bank_txn_id;
    private String rejected_reason;

    private static final String TAG = RejectedDepositDetailActivity.class.getCanonicalName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.rejected_deposit_details);

        Intent creator = getIntent();

        // A missing amount shows as 0.0.
        amount = creator.getDoubleExtra("amount", 0.0);
        deposit_slip = creator.getStringExtra("deposit_slip");
        date = creator.getStringExtra("date");
        rejected_reason = creator.getStringExtra("rejected_reason");

        setupPage();
    }

    private void setupPage(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Rejected Deposit Details");
        }

        // Started before use so the placeholder spins while Glide loads.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        ImageView iv = (ImageView) findViewById(R.id.rejected_slip);
        Glide.with(context).load(deposit_slip).placeholder(circularProgressDrawable).into(iv);

        TextView tv_date = (TextView) findViewById(R.id.tv_deposit_date);
        tv_date.setText(date);

        TextView tv_amt = (TextView) findViewById(R.id.tv_amount);
        // The Double is formatted with its own toString, so 1500 shows as "₹ 1500.0".
        tv_amt.setText(String.format("₹ %s", amount));

        TextView tv_reason = (TextView) findViewById(R.id.tv_rejection_reason);
        tv_reason.setText(rejected_reason);

    }

    /**
     * Reads the URL's content on the calling thread and decodes it to a Drawable; any exception
     * returns null.
     */
    public static Drawable loadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            return Drawable.createFromStream(is, "Rejected Slip");
        } catch (Exception e) {
            return null;
        }
    }


    private void showAlert(String title, String message){
        // A null or empty title becomes "Alert".
        if (title == null || title.isEmpty()){
            title = "Alert";
        }
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            //nothing to do here
                }// end of onClick
            })// end of builder
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes through onBackPressed, so it returns the same cancelled
                // result.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
