/*
 * Checks where the circle-of-care enrol link on the slot screen leads; a boolean in the client
 * settings preferences decides. With the setting on, the app's own screen loads the enrol page and
 * reacts to the page's answer through its JavaScript interface named android. With it off, an
 * ACTION_VIEW intent hands the same URL to a browser.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.answer;
import static in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivityTest.open;
import static in.syvovo.doctorcphlebotomists.activities.PaymentActivityTest.fromPage;
import static in.syvovo.doctorcphlebotomists.activities.PaymentReceiptActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CircleOfCareEnrollActivityTest extends AppTestBase {

    /**
     * The URL the slot screen must build: base_url plus the enrol path, with targeting_group, the
     * token CUST-A1 and this device's phlebotomist id as query parameters.
     */
    private String enrolPage() {
        return app.getString(R.string.base_url) + "/coc-enroll/?targeting_group=phlebo_app&token=CUST-A1&phlebo_device_id=" + PHLEBOTOMIST;
    }

    private Intent enrol(boolean inWebView) {
        // commit writes synchronously, so the value is stored before the slot screen is opened and
        // reads it.
        app.getSharedPreferences(app.getString(R.string.client_settings), Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(app.getString(R.string.use_webview_for_coc_enroll_key), inWebView).commit();
        OrderDetailsActivity slot = open(lab, 101).get();
        slot.findViewById(R.id.potentialStayHealthy).performClick();
        return shadowOf(slot).getNextStartedActivity();
    }

    @Test
    public void withTheWebViewSettingTheEnrolPageOpensInTheAppAndItsAnswerIsShown() throws Exception {
        Intent asked = enrol(true);
        assertEquals(CircleOfCareEnrollActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(enrolPage(), asked.getStringExtra("url"));
        CircleOfCareEnrollActivity screen = Robolectric.buildActivity(CircleOfCareEnrollActivity.class, asked).setup().get();
        assertEquals(enrolPage(), shadowOf(webView(screen)).getLastLoadedUrl());
        CircleOfCareEnrollActivity bridge = (CircleOfCareEnrollActivity) shadowOf(webView(screen)).getJavascriptInterface("android");
        // onData is called the way the page would call it: "False" must raise the failure alert
        // and "True" the success alert, whose answer finishes the screen.
        fromPage(() -> bridge.onData("False"));
        assertEquals("Payment Failed. Please try again", alertMessage());
        // The failure alert is dismissed so the next alertMessage reads the success alert and not
        // the older one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fromPage(() -> bridge.onData("True"));
        assertEquals("Payment Successful", alertMessage());
        answer(true);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutItTheBrowserOpensTheEnrolPage() {
        Intent asked = enrol(false);
        assertEquals(Intent.ACTION_VIEW, asked.getAction());
        assertEquals(enrolPage(), asked.getDataString());
    }
}
