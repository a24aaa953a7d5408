/*
 * Robolectric tests for the fines list: open builds the screen, waits for the list adapter that
 * arrives with the server's answer, and returns the window's root view so labels in the list
 * footer can be read as well. One test checks a row and the total of two fines; the other empties
 * the server's fines and expects the "No Fines" state.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.activities.CollectionAndDepositActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FinesActivityTest extends AppTestBase {

    private View open() {
        FinesActivity fines = Robolectric.buildActivity(FinesActivity.class).setup().get();
        ListView list = fines.findViewById(R.id.lvFinesList);
        idleUntil(() -> list.getAdapter() != null);
        // The decor view is returned so `text` can find views outside the list, such as the total
        // line.
        return fines.getWindow().getDecorView();
    }

    @Test
    public void listsTheFinesWithTheirTotal() {
        View screen = open();
        ListView list = screen.findViewById(R.id.lvFinesList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("04 Mar '24", text(row, R.id.twFineDate));
        assertEquals("Sample haemolysed, recollection needed", text(row, R.id.twDescription));
        // The total 250.0 with a 150.0 fine on row 1 means the other fine is 100.0.
        assertEquals("150.0", text(row, R.id.twAmount));
        assertEquals("Fine Type", text(screen, R.id.fniCenterItem));
        assertEquals("Total:", text(screen, R.id.fniCenterItemEnd));
        assertEquals("250.0", text(screen, R.id.fniRightItemEnd));
    }

    @Test
    public void noFinesSaysSo() {
        // An empty fines array replaces the lab's list before the screen is built.
        lab.state().add("fines", new JsonArray());
        View screen = open();
        assertEquals("No Fines", text(screen, R.id.fniCenterItem));
        // With no fines the total line's end part is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fniLineEnd).getVisibility());
    }
}
