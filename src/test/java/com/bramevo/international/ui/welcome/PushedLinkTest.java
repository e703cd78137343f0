package com.bramevo.international.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.ui.fcm.MyFirebaseMessagingService;
import com.bramevo.international.ui.group.GroupInfoFragment;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.login_register.SignInActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * App links (blued://action?params) from a notification or another app: PushClickActivity passes
 * them to FirstActivity, which opens the screen the link names over home.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedLinkTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Someone who has used the app before: the language is chosen.
        BluedPreferences.setLanguageSelected(true);
    }

    /**
     * Hands the intent to the activity the system resolves it to, and follows it to FirstActivity;
     * returns the screens FirstActivity opened, the top one first.
     */
    private static List<Intent> open(Intent intent) {
        ComponentName target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName();
        assertEquals(PushClickActivity.class.getName(), target.getClassName());
        Robolectric.buildActivity(PushClickActivity.class, new Intent(intent).setComponent(target)).setup();
        TestSupport.open(started());
        List<Intent> screens = new ArrayList<>();
        for (Intent screen; (screen = started()) != null; ) {
            screens.add(screen);
        }
        return screens;
    }

    private static List<String> names(List<Intent> screens) {
        List<String> names = new ArrayList<>();
        for (Intent screen : screens) {
            names.add(screen.getComponent().getClassName());
        }
        return names;
    }

    /** The latest activity the app started (Robolectric hands them back latest first). */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aPushedGroupLinkOpensTheGroupsPage() throws Exception {
        BackendServer.User ann = TestSupport.login("Ann");
        String gid = TestSupport.call(ann, "POST", "/groups",
                "{\"name\":\"Hikers\",\"description\":\"Weekend walks\",\"city\":\"1_86_11\",\"type_2\":\"2\"}")
                .get(0).getAsJsonObject().get("groups_gid").getAsString();

        // The server pushes a notice whose link names the group as the app's share links do.
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("session_type", "1");
        extra.put("session_id", "16");
        extra.put("title", "Hikers");
        extra.put("content", "New walk on Sunday");
        extra.put("link", "blued://group?id=" + EncryptTool.decodeIds(gid));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage("fcm-sender", Collections.singletonMap("extra", new Gson().toJson(extra)), null));
        TestSupport.idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        List<Intent> screens = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(Arrays.asList(TerminalActivity.class.getName(), HomeActivity.class.getName()), names(screens));
        Fragment page = TestSupport.page(TestSupport.open(screens.get(0)));
        assertTrue(page instanceof GroupInfoFragment);
        assertTrue(TestSupport.visibleTexts(page.getView()).containsAll(Arrays.asList("Hikers", "Weekend walks")));
    }

    @Test
    public void linksMissingWhatTheyNameOpenOnlyHome() throws Exception {
        TestSupport.login("Ann");
        List<String> home = Collections.singletonList(HomeActivity.class.getName());
        assertEquals(home, names(open(new Intent(Intent.ACTION_VIEW, Uri.parse("blued://group")))));
        assertEquals(home, names(open(new Intent(Intent.ACTION_VIEW, Uri.parse("blued://profile?tab=1")))));
    }

    @Test
    public void aLinkWhileSignedOutShowsSignIn() throws Exception {
        // The app keeps its user in memory: a user signed in by an earlier test signs out.
        UserInfo.getInstance().logout();
        assertEquals(Collections.singletonList(SignInActivity.class.getName()),
                names(open(new Intent(Intent.ACTION_VIEW, Uri.parse("blued://set_pwd")))));
    }
}
