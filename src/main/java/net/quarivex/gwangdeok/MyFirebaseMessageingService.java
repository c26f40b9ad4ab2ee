/*
 * Receives push messages and device tokens from Firebase Cloud Messaging. A message with a body
 * passes from onMessageReceived to sendNotification, which builds the tap intent and a styled
 * notification. It then goes to notifyNotification, which creates the channel on Android 8 and
 * later before posting. A new token is stored through Preferences, so App must have called
 * Preferences.init first.
 */
package net.quarivex.gwangdeok;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns each data message with a "msg" into one notification that opens MainActivity with the
 * message and redirect extras.
 */
public class MyFirebaseMessageingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A message without "msg" has no body to show, so it posts no notification.
        if(remoteMessage.getData().get("msg") != null){
            Map<String,String> data = remoteMessage.getData();

            // The title always comes from a string resource, never from the message data.
            String title = getResources().getString(R.string.app_name2);
            String body = data.get("msg");

            // No image is passed, and the redirect fields go through as received, so they are null
            // when the message lacks them.
            sendNotification(title,body,null,data.get("is_redirect"),data.get("redirect_url"));
        }
    }

    private void sendNotification(String title,String body,String image,String is_redirect,String redirect_url){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and clears the
        // activities above it, delivering the extras through onNewIntent instead of a new
        // instance. NEW_TASK is needed to start an activity from a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message",body);
        intent.putExtra("is_redirect",is_redirect);
        intent.putExtra("redirect_url",redirect_url);

        // FLAG_ONE_SHOT lets the tap fire only once; FLAG_IMMUTABLE keeps the extras fixed and is
        // required when targeting Android 12 or later. FLAG_UPDATE_CURRENT puts this message's
        // extras into the pending intent that an earlier, untapped notification left.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;

        // Title and body are parsed as HTML, so markup in the message renders as formatting. The
        // big-text style shows the full body when expanded, while the content text shows a single
        // line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(body,Html.FROM_HTML_MODE_LEGACY)).setBigContentTitle(Html.fromHtml(title,Html.FROM_HTML_MODE_LEGACY));

        notificationBuilder = new NotificationCompat.Builder(this,getChannelId())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Html.fromHtml(title,Html.FROM_HTML_MODE_LEGACY))
                .setContentText(Html.fromHtml(body,Html.FROM_HTML_MODE_LEGACY)).setAutoCancel(true).setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent);
        notifyNotification(notificationBuilder);
    }

    private void notifyNotification(NotificationCompat.Builder notificationBuilder){
        NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel's visible name is its ID string, and creating a channel that already
            // exists leaves the user's changes to it in place, so repeating this for each
            // notification keeps those settings.
            NotificationChannel channel = new NotificationChannel(getChannelId(),getChannelId(),NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(getNotifyId(),notificationBuilder.build());
    }

    private String getChannelId(){
        return getString(R.string.default_notification_channel_id);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only saved locally here, and nothing in this class sends it anywhere.
        Preferences.setPushToken(token);
    }

    /**
     * Because every notification uses the same ID, posting a new one replaces the one still shown
     * instead of adding another.
     */
    private int getNotifyId(){
        return 10;
    }
}
