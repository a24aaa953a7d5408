/*
 * Covers the receipt screen. It is reached from order details with request code 103, lists one row
 * per receipt, sends payment links and receipts, switches courier on the server, and opens online
 * or QR payment. The first test takes slot 102 through the online payment screen and back. It
 * checks that the amount to collect falls to zero only after the payment result is delivered, and
 * that order details then shows the new total and the report delivery mode. The second test checks
 * the QR intent and the no-network alert. webView and receiptRow are shared view helpers.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.answer;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.item;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.open;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.rowText;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PaymentReceiptActivityTest extends AppTestBase {

    /**
     * Assumes the content frame's first child is a WebView, as on the payment and payslip web
     * screens; any other layout throws ClassCastException.
     */
    static WebView webView(Activity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The row is built from the adapter with no recycled view, so each call reflects the adapter's
     * current data. This is why the courier check can poll it repeatedly.
     */
    private static View receiptRow(PaymentReceiptActivity screen, int position) {
        ListView receipts = screen.findViewById(R.id.lv_receipts);
        return receipts.getAdapter().getView(position, null, receipts);
    }

    @Test
    public void receiptsLinkEmailCourierAndOnlinePaymentReachTheServerAndTheSlotComesBackUpdated() {
        // Gives order SV-1003 an online payment of 450, which row 0 then shows as "₹ 450.0".
        lab.order("SV-1003").addProperty("amount_paid_online", 450);
        ActivityController<OrderDetailsActivity> slotScreen = open(lab, 102);
        OrderDetailsActivity slot = slotScreen.get();
        slot.findViewById(R.id.ll_get_receipt).performClick();
        IntentForResult asked = shadowOf(slot).getNextStartedActivityForResult();
        assertEquals(103, asked.requestCode);
        // The details screen is paused and stopped while the receipt screen covers it. It is
        // restarted before its result is delivered at the end.
        slotScreen.pause().stop();
        PaymentReceiptActivity screen = Robolectric.buildActivity(PaymentReceiptActivity.class, asked.intent).setup().get();

        // Slot 102 has two receipts, and only row 0 shows an online total.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_receipts)).getAdapter().getCount());
        View vikram = receiptRow(screen, 0);
        assertEquals("Vikram Rao", rowText(vikram, R.id.receipt_person));
        assertEquals(View.VISIBLE, vikram.findViewById(R.id.ll_total_online_amount).getVisibility());
        assertEquals("₹ 450.0", rowText(vikram, R.id.online_amount));
        assertEquals(View.VISIBLE, vikram.findViewById(R.id.ll_courier_cost).getVisibility());
        assertEquals(View.GONE, receiptRow(screen, 1).findViewById(R.id.ll_total_online_amount).getVisibility());

        screen.findViewById(R.id.btn_send_payment_link).performClick();
        assertEquals("Payment link sent to the customer.", alertMessage());
        answer(true);
        screen.findViewById(R.id.btn_send_receipt).performClick();
        assertEquals("Receipt sent to the customer.", alertMessage());
        answer(true);
        // Messages are kept in the order they were sent: index 0 is the link and index 1 the
        // receipt, which also names slot 102.
        JsonArray messages = lab.state().getAsJsonArray("messages");
        assertEquals("payment_link", messages.get(0).getAsJsonObject().get("kind").getAsString());
        assertEquals("payment_receipt", messages.get(1).getAsJsonObject().get("kind").getAsString());
        assertEquals(102, messages.get(1).getAsJsonObject().get("slot_id").getAsInt());

        CheckBox courier = screen.findViewById(R.id.cb_require_courier);
        assertTrue(courier.isChecked());
        courier.performClick();
        // Unchecking courier updates the server and the row asynchronously. The test waits until
        // row 0 hides its courier cost, then reads the slot's courier_required flag.
        idleUntil(() -> receiptRow(screen, 0).findViewById(R.id.ll_courier_cost).getVisibility() == View.GONE);
        assertFalse(lab.slot(102).get("courier_required").getAsBoolean());

        // online payment: the page is paid on the stand-in, which then answers "True"
        screen.findViewById(R.id.btn_pay_online).performClick();
        IntentForResult online = shadowOf(screen).getNextStartedActivityForResult();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, online.intent).setup().get();
        // The payment page gets the slot's orders as one comma-separated order_id value.
        String page = app.getString(R.string.base_url) + "/order-payment/?order_id=SV-1003,SV-1005,SV-1011";
        assertEquals(page, shadowOf(webView(pay)).getLastLoadedUrl());
        lab.markPaid(102);
        // Starting and finishing the order-payment page makes the screen query the page. It loads
        // a javascript: URL that passes getPaymentStatus() to android.onData.
        shadowOf(webView(pay)).getWebViewClient().onPageStarted(webView(pay), app.getString(R.string.base_url) + "/order-payment/", null);
        shadowOf(webView(pay)).getWebViewClient().onPageFinished(webView(pay), app.getString(R.string.base_url) + "/order-payment/");
        assertEquals("javascript:android.onData(getPaymentStatus())", shadowOf(webView(pay)).getLastLoadedUrl());
        pay.onData("True");
        assertEquals("Payment Successful", alertMessage());
        answer(true);
        assertTrue(pay.isFinishing());
        // The old amount, ₹ 2220.0, stays until receiveResult hands over the payment screen's
        // result; only then is it polled down to ₹ 0.0.
        assertEquals("₹ 2220.0", text(screen, R.id.tv_amount_to_collect));
        shadowOf(screen).receiveResult(online.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idleUntil(() -> "₹ 0.0".equals(text(screen, R.id.tv_amount_to_collect)));

        // Back returns RESULT_OK with the updated slot. Order details receives it after restarting
        // and shows a total of 0 and "Email Only", since courier was turned off.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        slotScreen.restart().start();
        shadowOf(slot).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        slotScreen.resume();
        idleUntil(() -> "0".equals(text(slot, R.id.twOrderDetailsTotalAmount)));
        assertEquals("Email Only", text(slot, R.id.twSendingReportsBy));
    }

    @Test
    public void theQrPaymentOpensForTheSlotAndWithoutInternetTheScreenSaysSo() {
        PaymentReceiptActivity screen = Robolectric.buildActivity(PaymentReceiptActivity.class,
                new Intent(app, PaymentReceiptActivity.class).putExtra("work_list", item(lab, 101))).setup().get();
        screen.findViewById(R.id.btn_pay_qr_code).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayTMQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(101, ((WorklistItem) qr.getParcelableExtra("worklistItem")).getSlotId().intValue());

        // With no active network the connectivity check fails, so the link button only alerts and
        // no message is recorded.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btn_send_payment_link).performClick();
        assertEquals("No Internet. Please turn on Mobile Data from settings.", alertMessage());
        assertTrue(lab.state().getAsJsonArray("messages").isEmpty());
    }
}
