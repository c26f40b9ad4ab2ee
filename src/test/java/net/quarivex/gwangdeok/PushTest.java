package net.quarivex.gwangdeok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands the service a data message as the Firebase SDK would; returns the intent its notification opens. */
    static Intent receive(String msg, String isRedirect, String redirectUrl) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("msg", msg).addData("is_redirect", isRedirect);
        if (redirectUrl != null) message.addData("redirect_url", redirectUrl);
        Robolectric.setupService(MyFirebaseMessageingService.class).onMessageReceived(message.build());
        return shadowOf(shadowOf(notifications()).getNotification(10).contentIntent).getSavedIntent();
    }

    static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void newTokenIsStoredAndReplaced() {
        MyFirebaseMessageingService service = Robolectric.setupService(MyFirebaseMessageingService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", Preferences.getPushToken());
        service.onNewToken("token-2");
        assertEquals("token-2", Preferences.getPushToken());
    }

    @Test
    public void preferencesBeforeInitReadEmptyAndDropWrites() {
        Preferences.init(null);
        Preferences.setPushToken("lost");
        assertEquals("", Preferences.getPushToken());
        Preferences.init(App.mAppContext);
        assertEquals("", Preferences.getPushToken());
    }

    @Test
    public void eachDataMessageReplacesTheOneNotification() {
        receive("<b>Choir practice</b> moved to 7pm", "N", null);
        Intent intent = receive("Service at <i>10:30</i> on Sunday", "Y", "https://example.org/notice/42");

        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getNotification(10);
        assertEquals("Gwangdeok notice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Service at 10:30 on Sunday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Notices", notifications().getNotificationChannel(notification.getChannelId()).getName());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Service at <i>10:30</i> on Sunday Y https://example.org/notice/42",
                intent.getStringExtra("message") + " " + intent.getStringExtra("is_redirect") + " " + intent.getStringExtra("redirect_url"));
    }

    @Test
    public void dataMessageWithoutMsgPostsNothing() {
        Robolectric.setupService(MyFirebaseMessageingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("is_redirect", "N").build());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
