/*
 * Builds a WebView in code, enables JavaScript and zoom, and loads the payslip URL taken from the
 * intent extra. The view is then set as the whole screen content, with no layout file.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.PayslipData;

/**
 * Shows the payslip of the "payslip_data" extra in a WebView, titled with its name.
 */
public class PayslipWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and the URL both come from this extra, so the caller must always supply it.
        PayslipData payslipData = getIntent().getParcelableExtra("payslip_data");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(payslipData.getPayslipName());
        }

        WebView payslipWebView = new WebView(this);
        WebSettings webSettings = payslipWebView.getSettings();
        // JavaScript and built-in zoom are enabled before the page loads, so they apply to it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Links open inside this view rather than in a browser.
        payslipWebView.setWebViewClient(new WebViewClient());
        payslipWebView.loadUrl(payslipData.getPayslipUrl());
        setContentView(payslipWebView);
    }

    @Override
    public void onBackPressed() {
        // Closes with no result set and slides out to the right.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
