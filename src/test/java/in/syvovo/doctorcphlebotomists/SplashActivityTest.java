/*
 * Launches SplashActivity against the lab server and checks where it routes each device. A
 * phlebotomist reaches the home screen with today's worklist, and a pick-up person reaches the
 * drop-off screen. An unknown device type, an unknown device or a missing network each gets an
 * alert instead. launch() waits until the splash either starts a screen or shows an alert, and
 * returns the started intent, which is null on the alert paths.
 */
package in.syvovo.doctorcphlebotomists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import in.syvovo.doctorcphlebotomists.activities.DropoffActivity;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Either outcome ends the wait, so a route that only alerts does not hang the test.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || alertShowing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aPhlebotomistLandsOnTheHomeScreenWithTodaysWorklist() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView today = home.findViewById(R.id.lvWorklist);
        // The wait also requires a non-zero count, not just an adapter, because the rows arrive
        // after the worklist request.
        idleUntil(() -> today.getAdapter() != null && today.getAdapter().getCount() > 0);
        assertEquals(5, today.getAdapter().getCount());
        // The appointment time arrives on the model as display text, here 9:00 AM.
        assertEquals("9:00 AM", ((WorklistItem) today.getAdapter().getItem(0)).getAppointmentDatetime());
    }

    @Test
    public void aPickUpPersonLandsOnTheDropOffScreen() {
        useDevice(PICKUP_PERSON);
        assertEquals(DropoffActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aTypeTheAppDoesNotKnowIsToldSoInsteadOfAskedForeverAgain() {
        // Gives the phlebotomist device a type the app has no screen for, by editing the lab state
        // before the splash starts.
        lab.state().getAsJsonObject("devices").getAsJsonObject(PHLEBOTOMIST).addProperty("vampire_type", "DRIVER");
        launch();
        assertTrue(alertMessage().contains(PHLEBOTOMIST + " doesn't match"));
    }

    @Test
    public void anUnknownDeviceOrNoNetworkIsToldSo() {
        useDevice("unknown-device");
        launch();
        assertTrue(alertMessage().contains("unknown-device doesn't match"));

        // Clears the first alert so that alertMessage() after the second launch reads the network
        // alert.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        // A null active network makes the splash see no connection before it contacts the lab.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertTrue(alertMessage().startsWith("No Internet"));
    }
}
