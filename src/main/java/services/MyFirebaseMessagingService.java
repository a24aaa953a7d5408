/*
 * Receives Firebase Cloud Messaging messages, shows their notification part as a system
 * notification that opens MainActivity, and sends each new registration token to the app server.
 * onMessageReceived logs any data payload and calls sendNotification only when a notification
 * payload is present. onNewToken forwards the token through a Retrofit call whose result is only
 * logged.
 */
package services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Uses the fully qualified class name as the log tag.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getName();
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }
    }

    /**
     * Requires remoteMessage.getNotification() to be non-null, which onMessageReceived checks
     * first. A missing title or body is logged as "null".
     */
    public void sendNotification(RemoteMessage remoteMessage) {


        String title = remoteMessage.getNotification().getTitle();
        String message = remoteMessage.getNotification().getBody();
        Log.i(TAG, String.valueOf(title));
        Log.i(TAG, String.valueOf(message));

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the tap intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Called when a new FCM token is generated.
     *
     * @param token Current refreshed firebase token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }


    /**
     * Registers the device token with the app server.
     *
     * @param token The new token.
     */
    public void sendRegistrationToServer(String token) {
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        SyvoVoApi.DeviceRegistrationService deviceRegistrationService = restAdapter.create(SyvoVoApi.DeviceRegistrationService.class);
        deviceRegistrationService.registerDeviceForPushNotifications(token, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                Log.i(TAG, "Finished updating device token.");
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getMessage() != null) {
                    if (error.getResponse() != null && error.getResponse().getBody() != null) {
                        // The body is cast to TypedByteArray and decoded with the platform default
                        // charset.
                        String errorText = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                        Log.w(TAG, "Failed to register the device " + error.getMessage() + errorText);
                    } else {
                        Log.w(TAG, "Failed to register the device " + error.getMessage());
                    }
                } else {
                    Log.w(TAG, "Failed to register the device: Unknown");
                }
            }
        });
    }
}
