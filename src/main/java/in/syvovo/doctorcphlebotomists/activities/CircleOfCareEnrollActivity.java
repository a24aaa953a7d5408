/*
 * Hosts a full-screen WebView that loads the page given in the "url" extra. It exposes this
 * activity to the page's JavaScript as "android" so the page can report a payment result through
 * onData. onData maps the result string to a message, and showAlert presents it on the UI thread.
 * Pressing OK always returns RESULT_OK with the worklistItem field as the "worklist" extra,
 * whatever the outcome.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

public class CircleOfCareEnrollActivity extends Activity {
    private static final String TAG = CircleOfCareEnrollActivity.class.getCanonicalName();
    private WebView circleOfCareEnrollView;
    WorklistItem worklistItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // All setup happens only when an intent is present; otherwise no content view is set.
        if(intent != null) {
            // Must be called before setContentView, because Android rejects window features
            // requested after content is set.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            circleOfCareEnrollView = new WebView(this);
            WebSettings webSettings = circleOfCareEnrollView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            // No caching, together with the history, cache and SSL-preference clearing below,
            // means each launch fetches the page fresh instead of reusing state from an earlier
            // one.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);

            circleOfCareEnrollView.clearHistory();
            circleOfCareEnrollView.clearCache(true);
            circleOfCareEnrollView.clearSslPreferences();

            String url = intent.getStringExtra("url");

            circleOfCareEnrollView.loadUrl(url);

            // The page reports the payment result through onData
            circleOfCareEnrollView.addJavascriptInterface(this, "android");
            circleOfCareEnrollView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(TAG, "SHOULD OVERRIDE URL LOADING --- " + url);
                    // Returning false lets this WebView load every link itself rather than hand it
                    // to another app; the URL is only logged.
                    return false;
                }
            });
            setContentView(circleOfCareEnrollView);
        }
    }

    @JavascriptInterface
    public void onData(String value) {
        // Matching is exact and case-sensitive: "True" means success, "False" means failure, and
        // anything else, such as "true", shows the unknown-error message.
        if(value.equals("True")){
            showAlert("Payment Successful", true);
        }else if(value.equals("False")){
            showAlert("Payment Failed. Please try again", false);
        }else {
            showAlert("Unknown Error. Please try again", false);
        }
    }

    private void showAlert(String message, final boolean success){
        // Every outcome ends with RESULT_OK on OK; the success flag only chooses the icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("worklist",worklistItem);
                            setResult(RESULT_OK,returnIntent);
                            finish();
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });
        if(success){
            builder.setIcon(R.drawable.ic_alert_success);
        }else{
            builder.setIcon(R.drawable.ic_alert_fail);
        }
        // onData runs on the WebView's bridge thread; the dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's page history and leaves the activity only when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && circleOfCareEnrollView.canGoBack()) {
            circleOfCareEnrollView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
