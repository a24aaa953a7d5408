/*
 * Checks how the payment web screen treats answers from its page. Answers that come while a page
 * outside the server's order-payment address is loaded are ignored. Once the result page has
 * started, "False" shows a retry alert, and any other unrecognised answer shows an unknown-error
 * alert. Confirming that alert finishes the screen with RESULT_OK and hands back the slot's
 * worklist item. fromPage mimics the JavaScript bridge, which calls onData off the main thread.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.answer;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.item;
import static in.syvovo.doctorcphlebotomists.activities.PaymentReceiptActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentActivityTest extends AppTestBase {

    /** Calls the page's bridge as the WebView does, on a thread of its own. */
    static void fromPage(Runnable call) throws InterruptedException {
        // join blocks until onData returns on the bridge thread, so the alert checks that follow
        // never race that thread.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
    }

    @Test
    public void aFailedOrUnknownAnswerIsShownAndAForeignPageIsIgnored() throws Exception {
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra("work_list", item(lab, 101))).setup().get();
        // The client is taken from the shadow so the test can fire page events itself; the shadow
        // WebView navigates nowhere on its own.
        WebViewClient client = shadowOf(webView(pay)).getWebViewClient();
        String bank = "https://bank.example/3ds/challenge";
        client.onPageStarted(webView(pay), bank, null);
        client.onPageFinished(webView(pay), bank);
        // The bank page events do not change the last loaded URL. It is still the order page for
        // slot 101's two orders, joined by a comma.
        assertTrue(shadowOf(webView(pay)).getLastLoadedUrl().endsWith("/order-payment/?order_id=SV-1001,SV-1002"));
        // "True" from a foreign page raises no dialog, so success counts only once the
        // order-payment page has started.
        pay.onData("True");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String result = app.getString(R.string.base_url) + "/order-payment/";
        client.onPageStarted(webView(pay), result, null);
        fromPage(() -> pay.onData("False"));
        assertEquals("Payment Failed. Please try again", alertMessage());
        // Dismissing, rather than answering, keeps the screen open to receive the second answer.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fromPage(() -> pay.onData("undefined"));
        assertEquals("Unknown Error. Please try again", alertMessage());
        answer(true);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The result extra "worklist" carries the slot back to the caller, here slot 101.
        assertEquals(101, ((WorklistItem) shadowOf(pay).getResultIntent().getParcelableExtra("worklist")).getSlotId().intValue());
    }
}
