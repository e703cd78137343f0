/*
 * Tests the "mine" tab as it looks after loading the logged-in user's data from the backend
 * server. Each test sets up state on the server first, either by writing to the user's profile map
 * or through TestSupport.call to the REST routes, and only then opens the tab. openMineTab goes
 * through HomeArgumentHelper the way the app does, and takes the tab's fragment from the home
 * activity by its tab tag. The lists the tab opens are read through the inner ListView of their
 * pull-to-refresh view.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.setting.fragment.SettingAllFragment;
import com.bramevo.international.ui.setting.fragment.SystemSettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

/**
 * The "mine" tab: the user's own data from the backend, and the lists it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private BackendServer server;
    private BackendServer.User me;
    private BackendServer.User alex;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = TestSupport.login("Sam");
        alex = server.addUser("email", "alex@example.com", "secret2", "Alex");
    }

    private SystemSettingFragment openMineTab() throws Exception {
        HomeArgumentHelper.openHomeTab(SettingScreens.app(), HomeActivity.TAB_MINE, null);
        Activity home = TestSupport.followStartedActivities(null);
        // The mine tab is the fragment registered under HomeActivity.TAB_MINE in the home
        // activity's support fragment manager.
        return (SystemSettingFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_MINE);
    }

    private ListView listOf(Activity screen) {
        // The pull-to-refresh view wraps the real ListView, and rows are read from that inner
        // list.
        return ((RenrenPullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
    }

    @Test
    public void mineTabShowsTheUserAsTheBackendHasIt() throws Exception {
        me.profile.put("name", "Sam R");
        me.profile.put("followed_count", "3");
        me.profile.put("followers_count", "5");
        // The fast_id value is expected on screen with an "ID: " prefix. The other profile values
        // appear as they were stored.
        me.profile.put("fast_id", "778899");
        SystemSettingFragment mineTab = openMineTab();
        List<String> texts = TestSupport.visibleTexts(mineTab.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sam R", "3", "5", "ID: 778899", "0/50")));
    }

    @Test
    public void settingsButtonOpensAllSettings() throws Exception {
        SettingScreens.tap(openMineTab().getView(), R.id.ctt_right);
        SettingAllFragment page = TestSupport.page(TestSupport.followStartedActivities(null));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.me_set_log_out).getVisibility());
    }

    @Test
    public void friendsAreTheUsersWhoFollowEachOtherAndTheTabCountsThemAndTheGroups() throws Exception {
        BackendServer.User bob = server.addUser("email", "bob@example.com", "secret3", "Bob");
        // This user and the second user follow each other, while the third user only follows this
        // user. That makes one friend, since a friend is a user who follows and is followed back.
        TestSupport.call(me, "POST", "/users/" + me.uid + "/followed/" + alex.uid, null);
        TestSupport.call(alex, "POST", "/users/" + alex.uid + "/followed/" + me.uid, null);
        TestSupport.call(bob, "POST", "/users/" + bob.uid + "/followed/" + me.uid, null);
        // One group created by this user, so the tab's group count is "1".
        TestSupport.call(me, "POST", "/groups", "{\"name\":\"Runners\",\"description\":\"We run\",\"city\":\"1_86_11\","
                + "\"type_2\":\"2\",\"latitude\":\"31.2\",\"longitude\":\"121.4\"}");
        View mine = openMineTab().getView();
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_group_count)).getText().toString());
        assertTrue(TestSupport.visibleTexts(mine.findViewById(R.id.ll_my_friend)).contains("1"));
        SettingScreens.tap(mine, R.id.ll_my_friend);
        Activity friends = TestSupport.followStartedActivities(null);
        assertEquals(Arrays.asList("Alex"), SettingScreens.rowTexts(listOf(friends)));

        // Bob follows without being followed back and is in no group.
        TestSupport.login(bob, "secret3");
        mine = openMineTab().getView();
        assertEquals("0", ((TextView) mine.findViewById(R.id.tv_group_count)).getText().toString());
        assertTrue(TestSupport.visibleTexts(mine.findViewById(R.id.ll_my_friend)).contains("0"));
    }

    @Test
    public void longPressUnblocksAUser() throws Exception {
        // The block is made on the server, so the blacklist page has to load it from there.
        TestSupport.call(me, "POST", "/users/" + me.uid + "/blacklist/" + alex.uid, null);
        SettingScreens.tap(openMineTab().getView(), R.id.ll_black_list);
        Activity blacklist = TestSupport.followStartedActivities(null);
        // Gives the blacklist page 200 ms to load its rows before they are read.
        TestSupport.idleFor(200);
        ListView list = listOf(blacklist);
        assertTrue(SettingScreens.rowTexts(list).get(0).startsWith("Alex"));

        // A long press opens a dialog whose first item unblocks the user. The server's black_count
        // drops to "0" and the row leaves the list.
        SettingScreens.row(list, 0).performLongClick();
        TestSupport.chooseDialogItem(0);
        assertEquals("Done", SettingScreens.lastToast());
        assertEquals("0", me.profile.get("black_count"));
        assertTrue(SettingScreens.rowTexts(list).isEmpty());
    }
}
