/*
 * Exercises push handling: a refreshed FCM token is registered with the server, and incoming data
 * messages become notifications. push builds a message shaped like the server's, with the notice
 * fields serialized as JSON under a single "extra" key. receive hands that message to a freshly
 * set up messaging service and idles so the notification gets posted. The tap test follows the
 * notification's pending intent through activity resolution to PushClickActivity and on to
 * FirstActivity, checking that the link arrives unchanged as the data URI.
 */
package com.bramevo.international.ui.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bramevo.TestSupport;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.ui.welcome.PushClickActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.BackendServer;

/**
 * Push: the FCM token goes to the server, and a pushed notice shows the app's notification, whose
 * tap goes through PushClickActivity to FirstActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Kept for every test so the assertions can read the shadow's list of posted
        // notifications.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A data push as the server sends it: the notice's fields as JSON text under "extra". */
    private static RemoteMessage push(String sessionId, String title, String content, String link) {
        Map<String, String> extra = new LinkedHashMap<>();
        // Session type 1 with session id 16 is the pair these tests expect to be shown; id 15 in
        // the last test is expected to be ignored.
        extra.put("session_type", "1");
        extra.put("session_id", sessionId);
        extra.put("title", title);
        extra.put("content", content);
        extra.put("link", link);
        // All notice fields travel as one JSON string, so the service has to parse "extra" before
        // it can read the title, content or link.
        return new RemoteMessage("fcm-sender", Collections.singletonMap("extra", new Gson().toJson(extra)), null);
    }

    private void receive(RemoteMessage message) {
        // setupService creates the service through its lifecycle, and then onMessageReceived is
        // called directly, as on delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        TestSupport.idle();
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheServer() throws Exception {
        // Signing in comes first so that the refreshed token is attached to Ann's profile.
        String uid = TestSupport.login("Ann").uid;
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        TestSupport.idle();
        // The expected value is the instance token read back from FirebaseInstanceId with "FCM:"
        // in front.
        assertEquals("FCM:" + FirebaseInstanceId.getInstance().getToken(), server.getUser(uid).profile.get("device_token"));
    }

    @Test
    public void pushedNoticeShowsANotificationWhoseTapOpensTheApp() throws Exception {
        receive(push("16", "Summer party", "Tonight at the lake", "blued://webbrowse?weburl=http%3A%2F%2Fparty.example"));

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Summer party", shadowOf(notification).getContentTitle().toString());
        assertEquals("Tonight at the lake", shadowOf(notification).getContentText().toString());

        // The tap: the system resolves the notification's intent, which is the app's own link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // resolveActivity matches the link intent against the manifest's intent filters; a match
        // on PushClickActivity shows the link's scheme routes there.
        ComponentName target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.getComponentName();
        assertEquals(PushClickActivity.class.getName(), target.getClassName());
        // setComponent makes the launch explicit, matching the resolution just checked.
        Robolectric.buildActivity(PushClickActivity.class, new Intent(tap).setComponent(target)).setup();
        // Setting up PushClickActivity starts FirstActivity, and getNextStartedActivity reads that
        // start from the shadow application.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        // The link, still URL-encoded, must reach FirstActivity's intent as its data exactly as it
        // was sent.
        assertEquals(Uri.parse("blued://webbrowse?weburl=http%3A%2F%2Fparty.example"), first.getData());
    }

    @Test
    public void otherNoticesAndNoticesWhileTheAppIsOpenShowNothing() throws Exception {
        // Only the image-and-text notices (session 1/16) are shown.
        receive(push("15", "Other", "Not for the bar", ""));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The app is on screen: the notice is not shown either.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), FirstActivity.class);
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        // This is the same notice that was shown in the tap test, so the foreground task is the
        // only thing that keeps it hidden.
        receive(push("16", "Summer party", "Tonight at the lake", ""));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
