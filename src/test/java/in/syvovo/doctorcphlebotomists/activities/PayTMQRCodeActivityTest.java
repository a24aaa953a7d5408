/*
 * Tests the QR payment screen for two slots. For slot 101, which has money due, the code image
 * loads and the status button keeps the screen open until the lab fixture marks the slot paid. For
 * slot 105, which has nothing due, an error alert appears at launch and no image is ever drawn.
 * Each step clicks, reads the alert through alertMessage and closes it with answer(true) before
 * the next click, so no alert is left open when the next one is checked.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.answer;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.item;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayTMQRCodeActivityTest extends AppTestBase {

    /**
     * setup takes the screen from create through resume. The slot's worklist item goes under the
     * "worklistItem" extra key.
     */
    private PayTMQRCodeActivity qr(int slotId) {
        return Robolectric.buildActivity(PayTMQRCodeActivity.class,
                new Intent(app, PayTMQRCodeActivity.class).putExtra("worklistItem", item(lab, slotId))).setup().get();
    }

    @Test
    public void theQrCodeShowsTheAmountAndTheStatusCheckWaitsForThePayment() {
        PayTMQRCodeActivity screen = qr(101);
        ImageView code = screen.findViewById(R.id.qr_code_display);
        // The code image arrives asynchronously, so the test idles until a drawable is set rather
        // than asserting at once.
        idleUntil(() -> code.getDrawable() != null);
        assertEquals("You are Paying: ₹ 1400", text(screen, R.id.display_amount_to_pay));

        screen.findViewById(R.id.checkPaymentStatus).performClick();
        assertEquals("Payment is not yet completed. Please ask customer to complete the payment.", alertMessage());
        answer(true);
        assertFalse(screen.isFinishing());

        lab.markPaid(101);
        // Once markPaid has run, the same button succeeds. The request it sent to
        // /check-payment-status/ carries transaction_id "TXN101-1" for slot 101.
        screen.findViewById(R.id.checkPaymentStatus).performClick();
        assertEquals("Transaction Successful and sent Receipt.", alertMessage());
        assertEquals("TXN101-1", lab.lastRequest("/check-payment-status/").query.get("transaction_id"));
        answer(true);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSlotWithNothingDueGetsNoCodeAndTheCheckSaysWhy() {
        PayTMQRCodeActivity screen = qr(105);
        assertEquals("Error Happened. Please contact SyvoVo Office.", alertMessage());
        answer(true);
        screen.findViewById(R.id.checkPaymentStatus).performClick();
        // No code was generated, so the transaction id is null and shows up literally in the
        // message.
        assertEquals("Unknown transaction null", alertMessage());
        assertNull(((ImageView) screen.findViewById(R.id.qr_code_display)).getDrawable());
        answer(true);
        assertFalse(screen.isFinishing());
    }
}
