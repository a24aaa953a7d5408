/*
 * Opens the payment page for a worklist item's orders in a full-screen WebView, using a URL built
 * from the configured base URL and the item's order ids. The activity is exposed to the page as a
 * JavaScript bridge named "android". When a page from the base URL's scheme, host and port
 * finishes loading, the page's getPaymentStatus() runs and its result is passed into onData, which
 * shows an alert. Pressing OK returns the worklist item with RESULT_OK and closes the screen,
 * whatever the outcome. The back key steps through WebView history before leaving.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class PaymentActivity extends Activity {
    private static final String TAG= PaymentActivity.class.getName();

    private WebView paymentWebView;
    WorklistItem worklistItem;
    /**
     * Volatile because the WebView client writes it on the UI thread while onData reads it on the
     * bridge thread.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        if(null!=i) {
            worklistItem  = i.getParcelableExtra("work_list");
            Log.i(TAG,"SLOT ID"+worklistItem.getSlotId().toString());
            Log.i(TAG,worklistItem.getOrderIds());

            // requestFeature must come before setContentView, which is why the content view is set
            // only after the WebView is fully configured.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            paymentWebView = new WebView(this);
            final WebSettings webSettings = paymentWebView.getSettings();

            // Tell the WebView to enable built-in zoom controls.
            webSettings.setBuiltInZoomControls(true);

            // Disable the cache of webview.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webSettings.setDomStorageEnabled(true);

            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);

            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(false);

            // Form data and passwords are not saved; together with the cache and history cleared
            // below, each opening starts without stored page state.
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);

            paymentWebView.clearHistory();
            paymentWebView.clearCache(true);
            paymentWebView.clearSslPreferences();
            // The order ids are appended as returned by getOrderIdsToPay, with no encoding here.
            String url = getString(R.string.base_url) + "/order-payment/?order_id=" + worklistItem.getOrderIdsToPay();
            paymentWebView.loadUrl(url);
            // Only methods annotated with @JavascriptInterface, here onData, can be called by page
            // script.
            paymentWebView.addJavascriptInterface(this, "android");
            paymentWebView.setWebViewClient(new WebViewClient() {

                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning false means that you are going to load this url in the webView itself

                    Log.d(TAG, "SHOULD OVERRIDE URL LOADING --- " + url);

                    return false;

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Recording the URL when loading starts means onData checks against the page
                    // now loading, not the last one that finished.
                    currentPageUrl = url;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    currentPageUrl = url;
                    // Only pages on the base URL's origin get the status script; other pages load
                    // without it.
                    if (isAppOrigin(url)) {
                        paymentWebView.loadUrl("javascript:android.onData(getPaymentStatus())");
                    }

                }

            });

            setContentView(paymentWebView);

        }

    }

    private boolean isAppOrigin(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(getString(R.string.base_url));
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    @JavascriptInterface
    public void onData(String value) {
        // Checked again here because the call arrives from page script, and the current page may
        // have changed since the script was injected.
        if (!isAppOrigin(currentPageUrl)) {
            return;
        }
        // Matching is case-sensitive: only "True" and "False" are recognised, and every other
        // string gives the unknown-error alert.
        if (value.equals("True")) {
            showAlert("Payment Successful", true);
        } else if (value.equals("False")) {
            showAlert("Payment Failed. Please try again", false);

        } else {
            showAlert("Unknown Error. Please try again", false);
        }
    }

    private void showAlert(String text, boolean isSuccess) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is RESULT_OK for success, failure and unknown alike, so the
                        // caller has to read the returned worklist item itself.
                        Intent result = new Intent();
                        result.putExtra("worklist", worklistItem);
                        setResult(Activity.RESULT_OK, result );
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });
        if (isSuccess) {
            alertDialog.setIcon(R.drawable.ic_alert_success);
        } else
        {
            alertDialog.setIcon(R.drawable.ic_alert_fail);
        }
        // onData runs on the WebView's bridge thread; the dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && paymentWebView.canGoBack()) {
            // Moves back one page in the WebView instead of closing the screen.
            paymentWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

}
