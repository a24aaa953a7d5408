/*
 * Tests the profile screen reached from an order row. In the row's test text, only the profile
 * name, "Liver Function Test", is a clickable span; tapping it starts ShowProfileItemActivity with
 * that name as the title. The profile's tests are in a RecyclerView where tapping a row that has
 * sub-tests inserts them below it, more indented, and tapping it again removes them. rows() lets
 * the list settle and then reads every row's text.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A profile's tests, tapped open from the order row, in a list that expands and collapses. */
@Config(qualifiers = "w400dp-h2400dp")
public class ShowProfileItemActivityTest extends AppTestBase {

    static String[] rows(RecyclerView list) {
        // The list updates and lays out through the main looper, so a second of idling comes
        // before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] names = new String[list.getAdapter().getItemCount()];
        // at() returns only views that are laid out; the tall screen qualifier keeps every row on
        // screen, so none comes back null.
        for (int i = 0; i < names.length; i++) names[i] = ((TextView) at(list, i)).getText().toString();
        return names;
    }

    static android.view.View at(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void expandsAndCollapsesAProfilesTests() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        TextView tests = row(slot, "SV-1011").findViewById(R.id.twTests);
        assertEquals("Fasting Blood Sugar, Liver Function Test", tests.getText().toString());
        ClickableSpan[] links = ((Spanned) tests.getText()).getSpans(0, tests.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Liver Function Test", tests.getText().subSequence(((Spanned) tests.getText()).getSpanStart(links[0]),
                ((Spanned) tests.getText()).getSpanEnd(links[0])).toString());
        links[0].onClick(tests);
        Intent started = shadowOf(slot).getNextStartedActivity();
        ShowProfileItemActivity profile = Robolectric.buildActivity(ShowProfileItemActivity.class, started).setup().get();
        assertEquals("Liver Function Test", profile.getSupportActionBar().getTitle().toString());

        RecyclerView list = profile.findViewById(R.id.rv_list);
        assertArrayEquals(new String[] {"Liver Enzymes", "Bilirubin", "Total Protein"}, rows(list));
        // Tapping Bilirubin, at position 1, inserts its two sub-tests after it, and they are
        // indented more than their parent.
        at(list, 1).performClick();
        assertArrayEquals(new String[] {"Liver Enzymes", "Bilirubin", "Total Bilirubin", "Direct Bilirubin", "Total Protein"}, rows(list));
        assertTrue(at(list, 2).getPaddingLeft() > at(list, 1).getPaddingLeft());
        at(list, 0).performClick();
        // Tapping Liver Enzymes, at position 0, adds its three sub-tests, which gives eight rows.
        assertEquals(8, rows(list).length);
        // Bilirubin is now at position 4, so tapping it removes its two sub-tests and leaves six
        // rows.
        at(list, 4).performClick();
        String[] collapsed = {"Liver Enzymes", "SGOT", "SGPT", "Alkaline Phosphatase", "Bilirubin", "Total Protein"};
        assertArrayEquals(collapsed, rows(list));
        // Total Protein, at position 5, has no sub-tests, so tapping it leaves the list unchanged.
        at(list, 5).performClick();
        assertArrayEquals(collapsed, rows(list));
    }
}
