/*
 * Tests user lists against a stub backend, with three users created before each test. The
 * recommended-users test follows, unfollows through a confirmation, and follows again from the
 * list, checking the follower count on the server each time. It then taps a row to open the
 * swipeable pages. The followers test builds the follow graph through the app's own profile
 * button, using a helper that switches logins. It then opens the followers list and the followed
 * list in a TerminalActivity, each with the uid argument.
 */
package com.bramevo.international.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.user.fragment.FansFragment;
import com.bramevo.international.ui.user.fragment.FocusFragment;
import com.bramevo.international.ui.user.fragment.FollowedFragment;
import com.bramevo.international.ui.user.fragment.MultiUserInfoFragment;
import com.bramevo.international.ui.user.fragment.RecommendedUserListFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BackendServer;

/**
 * Lists of users: recommended users (following from the list, and swiping across their pages),
 * and one's followers and followed users as the mine tab opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    private BackendServer server;
    private BackendServer.User me;
    private BackendServer.User alex;
    private BackendServer.User kim;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = server.addUser("email", "sam@example.com", "secret1", "Sam");
        alex = server.addUser("email", "alex@example.com", "secret1", "Alex");
        kim = server.addUser("email", "kim@example.com", "secret1", "Kim");
    }

    /** user follows target through target's page, as the app does it. */
    private void follows(BackendServer.User user, BackendServer.User target) throws Exception {
        // Logs in as the follower, since the follow is done by whichever user is logged in.
        TestSupport.login(user, "secret1");
        Activity screen = UserScreens.openProfile(target.uid, (String) target.profile.get("name"));
        UserInfoFragment page = UserScreens.page(screen);
        page.getView().findViewById(R.id.iv_add_attention).performClick();
        TestSupport.idle();
        // Reads the latest dialog's texts after the tap and chooses the Follow option only when
        // the dialog offers it.
        if (TestSupport.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Follow")) {
            UserScreens.tapInDialog("Follow");
        }
        // Finishes the page so the next call starts from a fresh screen.
        screen.finish();
    }

    @Test
    public void recommendedUsersCanBeFollowedAndSwipedThrough() throws Exception {
        TestSupport.login(me, "secret1");
        RecommendedUserListFragment.open(RuntimeEnvironment.getApplication(), RecommendedUserListFragment.FROM_PAGE.FIND_FRAGMENT, 0);
        Activity screen = UserScreens.next(null);
        // The list loads 100 ms after it is built.
        TestSupport.idleFor(200);
        View list = UserScreens.page(screen).getView();
        List<String> texts = TestSupport.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Alex") && texts.contains("Kim"));

        // Follow on Alex's row (the rows come most followed first, then by account).
        UserScreens.tap(list, "Follow");
        // Counts are stored as strings on the server, so they are compared with "1" and "0".
        assertEquals("1", server.getUser(alex.uid).profile.get("followers_count"));
        assertTrue(TestSupport.visibleTexts(list).contains("Following"));
        // Unfollowing asks first.
        UserScreens.tap(list, "Following");
        // The unfollow takes effect only after Ok is chosen in the confirmation dialog.
        UserScreens.tapInDialog("Ok");
        assertEquals("0", server.getUser(alex.uid).profile.get("followers_count"));
        // Follows again so the list ends in the followed state before the swipe check.
        UserScreens.tap(list, "Follow");
        assertEquals("1", server.getUser(alex.uid).profile.get("followers_count"));

        // Tapping a row opens the pages of the whole list, at that user.
        UserScreens.pause();
        UserScreens.tap(list, "Kim");
        Activity pages = UserScreens.next(null);
        MultiUserInfoFragment swiper = UserScreens.page(pages);
        // The swiper's first child fragment is taken as the page shown, and it must be the page of
        // the tapped user.
        UserInfoFragment current = (UserInfoFragment) swiper.getChildFragmentManager().getFragments().get(0);
        assertTrue(TestSupport.visibleTexts(current.getView()).contains("Kim"));
    }

    @Test
    public void followersAndFollowedAsTheMineTabOpensThem() throws Exception {
        // Two users follow the logged-in user and it follows one of them back, so the followers
        // list must hold both and the followed list only one.
        follows(alex, me);
        follows(kim, me);
        follows(me, kim);
        // Logs back in as the owner of the lists, because the helper leaves the last follower
        // logged in.
        TestSupport.login(me, "secret1");

        Bundle args = new Bundle();
        args.putString(FansFragment.uidKey, me.uid);
        TerminalActivity.showFragment(RuntimeEnvironment.getApplication(), FansFragment.class, args);
        View fans = UserScreens.page(UserScreens.next(null)).getView();
        // Waits 200 ms so the list's delayed load has run before its texts are read.
        TestSupport.idleFor(200);
        List<String> followers = TestSupport.visibleTexts(fans);
        assertTrue(followers.toString(), followers.contains("Alex") && followers.contains("Kim"));

        Bundle focusArgs = new Bundle();
        // The followed list is shown with FocusFragment, but its argument key comes from
        // FollowedFragment.uidKey.
        focusArgs.putString(FollowedFragment.uidKey, me.uid);
        TerminalActivity.showFragment(RuntimeEnvironment.getApplication(), FocusFragment.class, focusArgs);
        View following = UserScreens.page(UserScreens.next(null)).getView();
        TestSupport.idleFor(200);
        List<String> followed = TestSupport.visibleTexts(following);
        assertTrue(followed.toString(), followed.contains("Kim"));
        // The user who follows without being followed back must not appear in the followed list.
        assertTrue(!followed.contains("Alex"));
    }
}
