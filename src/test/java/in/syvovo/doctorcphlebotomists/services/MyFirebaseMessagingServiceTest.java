/*
 * Drives the app's messaging service directly under Robolectric with intents shaped like FCM's:
 * first a token refresh, then two pushes. The new token must end up as the registration_id of the
 * PHLEBOTOMIST device in the lab state. A push without notification keys must show nothing. A push
 * with them must post one notification whose tap starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
 * set.
 */
package in.syvovo.doctorcphlebotomists.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import services.MyFirebaseMessagingService;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /** A push as FCM delivers it to the app's service. */
    private static Intent push(String id, String title, String body) {
        Bundle message = new Bundle();
        message.putString("google.message_id", id);
        message.putString("from", "1234567890");
        message.putString("slot_id", "101");
        // The gcm.n.* keys are added only when a title is given, with gcm.n.e set to "1" to mark a
        // notification payload. A null title therefore gives a data-only message that carries just
        // its id, sender and slot_id.
        if (title != null) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", title);
            message.putString("gcm.n.body", body);
        }
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message);
    }

    @Test
    public void aNewTokenIsRegisteredAndANotificationOpensTheHomeScreen() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // The registration reaches the lab asynchronously, so the state is read only after a
        // /device-registration/ request has arrived.
        idleUntil(() -> lab.lastRequest("/device-registration/") != null);
        assertEquals("fcm-token-1", lab.state().getAsJsonObject("devices").getAsJsonObject(PHLEBOTOMIST).get("registration_id").getAsString());

        // A data-only push is not shown; one with a notification is, and its tap opens the home screen.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        service.handleIntent(push("m-1", null, null));
        // Zero after the data-only push "m-1", so the count of 1 below comes from "m-2" alone.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        service.handleIntent(push("m-2", "New appointment", "9:00 AM slot added for Anita Sharma"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New appointment", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("9:00 AM slot added for Anita Sharma", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent stands in for the user's tap, and Robolectric records the
        // activity it starts on the application's shadow.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Tests the flag bit with a mask, so other flags on the intent do not affect the check.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
