/*
 * Starts the app from its launcher activity with a user already logged in, and checks the home
 * screen's four tabs against the test server. start() follows the activities FirstActivity opens
 * until it reaches home, then idles 13 seconds. Tabs are looked up by the fragment tags that
 * HomeActivity defines. Each test prepares server data before or after start as it needs: a nearby
 * user, a follow or a post.
 */
package com.bramevo.international.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.MsgFragment;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.BackendServer;

/**
 * Home after login: the four tabs and their first pages against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class HomeActivityTest {

    private BackendServer.User me;
    private BackendServer.User nina;

    @Before
    public void setUp() throws Exception {
        BackendServer server = TestSupport.startServer();
        // The logged-in user sits at 40.0, 116.0, and Nina at 40.01 is about 1.1 km north.
        me = TestSupport.login("Me");
        me.profile.put("latitude", "40.0");
        me.profile.put("longitude", "116.0");
        nina = server.addUser("email", "nina@example.org", "secret1", "Nina");
        nina.profile.put("latitude", "40.01");
        nina.profile.put("longitude", "116.0");
        BluedPreferences.setLanguageSelected(true);
    }

    /** Starts the app as the launcher does and waits out the find tab's first load (location wait included). */
    private static HomeActivity start() throws Exception {
        // setup() takes the launcher activity through its lifecycle, and followStartedActivities
        // opens whatever it starts; the cast below needs this to end on HomeActivity.
        Activity screen = TestSupport.followStartedActivities(Robolectric.buildActivity(FirstActivity.class).setup().get());
        TestSupport.idleFor(13000);
        return (HomeActivity) screen;
    }

    private static Fragment tab(HomeActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<String> texts(Fragment page) {
        return TestSupport.visibleTexts(page.getView());
    }

    @Test
    public void loggedInStartOpensTheFindTabWithNearbyUsers() throws Exception {
        HomeActivity home = start();
        // Nina, 0.01 degrees of latitude away, must be in the first nearby list.
        assertTrue(texts(tab(home, HomeActivity.TAB_FIND)).contains("Nina"));
        assertTrue(home.findViewById(R.id.home_tab_find).isSelected());
    }

    @Test
    public void eachTabShowsItsFirstPage() throws Exception {
        // The follow and Nina's post exist before start, so the feed's first load can include the
        // post.
        TestSupport.call(me, "POST", "/users/" + me.uid + "/followed/" + nina.uid, null);
        TestSupport.call(nina, "POST", "/ticktocks/me", "{\"text\":\"Hello from Nina\"}");
        HomeActivity home = start();

        home.findViewById(R.id.home_tab_feed).performClick();
        TestSupport.idleFor(1000);
        assertTrue(String.join("|", texts(tab(home, HomeActivity.TAB_FEED))).contains("Hello from Nina"));
        // Switching tabs hides the find fragment rather than removing it, so its tag still
        // resolves.
        assertTrue(tab(home, HomeActivity.TAB_FIND).isHidden());

        home.findViewById(R.id.home_tab_msg).performClick();
        TestSupport.idle();
        // The msg page's pager opens on item 0.
        assertEquals(0, ((ViewPager) tab(home, HomeActivity.TAB_MSG).getView().findViewById(R.id.viewpager_msg_main)).getCurrentItem());

        home.findViewById(R.id.home_tab_mine).performClick();
        TestSupport.idle();
        // The mine tab shows the logged-in user's name.
        assertTrue(texts(tab(home, HomeActivity.TAB_MINE)).contains("Me"));
    }

    @Test
    public void askingForNotificationsWhileHomeIsOpenSwitchesTheMsgPage() throws Exception {
        HomeActivity home = start();
        home.findViewById(R.id.home_tab_msg).performClick();
        TestSupport.idle();
        Bundle args = new Bundle();
        args.putString("arg_open_homeactivity_ope", "ope_msg_notifications");
        // openHomeTab starts home with these arguments; the started intent is taken from the
        // application and passed to onNewIntent directly, as it would reach a home that is already
        // open.
        HomeArgumentHelper.openHomeTab(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MSG, args);
        home.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The msg page switches half a second later.
        TestSupport.idleFor(600);
        // After 600 ms, past the half-second delay, the pager must be on item 1.
        MsgFragment msg = (MsgFragment) tab(home, HomeActivity.TAB_MSG);
        assertEquals(1, ((ViewPager) msg.getView().findViewById(R.id.viewpager_msg_main)).getCurrentItem());
    }

    @Test
    public void tappingTheShownTabRefreshesIt() throws Exception {
        HomeActivity home = start();
        // Omar is added after home has loaded, so only a reload can show him.
        BackendServer.User omar = TestSupport.server.addUser("email", "omar@example.org", "secret1", "Omar");
        omar.profile.put("latitude", "40.02");
        omar.profile.put("longitude", "116.0");

        // Tapping the find tab that is already selected triggers that reload, and the same 13 s
        // wait as in start covers it.
        home.findViewById(R.id.home_tab_find).performClick();
        TestSupport.idleFor(13000);
        assertTrue(texts(tab(home, HomeActivity.TAB_FIND)).contains("Omar"));
    }
}
