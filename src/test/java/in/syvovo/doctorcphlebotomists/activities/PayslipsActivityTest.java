/*
 * Tests the payslip screen: a label for last month's payslip and a spinner of older ones, each
 * opening a web viewer while a PDF download is requested. open waits for the spinner's adapter and
 * drains the main looper, so fetched data is on screen before any assertion. openedAndDownloaded
 * follows the started intent into the download request and then into the viewer. The other tests
 * drop last month's payslip, empty the list, or use an unknown device, and check that the label
 * then opens nothing.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.PayslipData;

import java.text.DateFormatSymbols;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayslipsActivityTest extends AppTestBase {

    /**
     * Builds an expected spinner name from the current date. For example, name(2) in any April
     * gives "February <that year> Payslip", and going back crosses years as LocalDate does.
     */
    private static String name(int monthsAgo) {
        LocalDate m = LocalDate.now().minusMonths(monthsAgo);
        // US month names are fixed here, while the label check in the first test uses the default
        // locale's names.
        return new DateFormatSymbols(java.util.Locale.US).getMonths()[m.getMonthValue() - 1] + " " + m.getYear() + " Payslip";
    }

    private PayslipsActivity open() {
        PayslipsActivity screen = Robolectric.buildActivity(PayslipsActivity.class).setup().get();
        Spinner older = screen.findViewById(R.id.old_payslips_spinner);
        idleUntil(() -> older.getAdapter() != null);
        // One more idle after the adapter appears runs posted work, such as the spinner's first
        // selection, which must not start a screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Appends ';' after every name, so the placeholder plus two payslips reads "Older
     * payslips;X;Y;".
     */
    private static String entries(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            out.append(((PayslipData) spinner.getAdapter().getItem(i)).getPayslipName()).append(';');
        return out.toString();
    }

    /** The payslip the screen opened, after checking its download was requested. */
    private PayslipData openedAndDownloaded(PayslipsActivity screen, long downloadId) {
        // Takes the intent the click started. Its "payslip_data" extra must match the download
        // that was queued under downloadId.
        Intent view = shadowOf(screen).getNextStartedActivity();
        PayslipData payslip = view.getParcelableExtra("payslip_data");
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(downloadId);
        assertEquals(payslip.getPayslipUrl(), shadowOf(request).getUri().toString());
        // The download title is built from the payslip's month and year, as
        // month_year_Payslip.pdf.
        assertEquals(payslip.getMonth() + "_" + payslip.getYear() + "_Payslip.pdf", shadowOf(request).getTitle().toString());

        PayslipWebviewActivity page = Robolectric.buildActivity(PayslipWebviewActivity.class, view).setup().get();
        assertEquals(payslip.getPayslipName(), page.getSupportActionBar().getTitle());
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(payslip.getPayslipUrl(), shadowOf(web).getLastLoadedUrl());
        return payslip;
    }

    @Test
    public void theLatestAndAnOlderPayslipAreDownloadedAndShown() {
        PayslipsActivity screen = open();
        TextView latest = screen.findViewById(R.id.current_month_payslip);
        LocalDate last = LocalDate.now().minusMonths(1);
        // The label uses "Month, Year - Payslip" for the month before today.
        assertEquals(new DateFormatSymbols().getMonths()[last.getMonthValue() - 1] + ", " + last.getYear() + " - Payslip",
                latest.getText().toString());
        // Blue text marks an available latest payslip; the second test expects grey when there is
        // none.
        assertEquals(Color.rgb(0, 166, 255), latest.getCurrentTextColor());
        Spinner older = screen.findViewById(R.id.old_payslips_spinner);
        assertEquals("Older payslips;" + name(2) + ";" + name(3) + ";", entries(older));
        // the spinner's first entry, the placeholder, opens nothing
        assertNull(shadowOf(screen).getNextStartedActivity());

        latest.performClick();
        // The test relies on download ids following request order: 0 for the label click and 1 for
        // the spinner pick.
        assertEquals(name(1), openedAndDownloaded(screen, 0).getPayslipName());

        // Position 0 is the placeholder, so position 2 is the payslip from three months back.
        older.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name(3), openedAndDownloaded(screen, 1).getPayslipName());
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("Payslip of "));
    }

    @Test
    public void withoutLastMonthsPayslipTheLatestGoesToTheSpinner() {
        JsonArray payslips = lab.state().getAsJsonArray("payslips");
        // With the first stored payslip removed, the label turns grey and opens nothing, while the
        // spinner still lists the two older ones.
        payslips.remove(0);
        PayslipsActivity screen = open();
        TextView latest = screen.findViewById(R.id.current_month_payslip);
        assertEquals(Color.rgb(150, 159, 170), latest.getCurrentTextColor());
        assertEquals("Older payslips;" + name(2) + ";" + name(3) + ";", entries(screen.findViewById(R.id.old_payslips_spinner)));
        latest.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withNoPayslipsYetOrAFailedFetchTheLabelOpensNothing() {
        lab.state().add("payslips", new JsonArray());
        // Covers both an empty list for the registered device and a fetch for an unknown device.
        // In each case the waiting dialog closes, no adapter is set and the label starts nothing.
        for (String device : new String[] {PHLEBOTOMIST, "unknown-device"}) {
            useDevice(device);
            PayslipsActivity screen = Robolectric.buildActivity(PayslipsActivity.class).setup().get();
            // The fetch is done once the latest dialog stops showing; that is the only signal
            // there is when no adapter ever appears.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(((Spinner) screen.findViewById(R.id.old_payslips_spinner)).getAdapter());
            screen.findViewById(R.id.current_month_payslip).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
