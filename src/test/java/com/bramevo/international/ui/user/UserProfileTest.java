/*
 * Drives a user's profile screen under Robolectric against a stub backend. Each test starts a
 * fresh BackendServer with two users, Sam and Alex, signs in as Sam and opens a page through
 * UserScreens. It then checks both the views and what the server recorded or counted. Clicks are
 * followed by TestSupport.idle so queued work runs before a dialog, toast or started screen is
 * read. Screens started directly are preceded by UserScreens.pause so the app's open guard lets
 * them through.
 */
package com.bramevo.international.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.ui.msg.MsgChattingFragment;
import com.bramevo.international.ui.user.fragment.ReportFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * A user's page: what it shows, and following, greeting, chatting, blocking and reporting from it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Started fresh in each setUp; the users, their profile counts and the records the tests read
     * (visit, report) all live here.
     */
    private BackendServer server;
    /**
     * Sam is the viewer in most steps and Alex is the user whose profile is opened.
     */
    private BackendServer.User me;
    private BackendServer.User alex;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = server.addUser("email", "sam@example.com", "secret1", "Sam");
        alex = server.addUser("email", "alex@example.com", "secret1", "Alex");
        // These values are what the first test expects on the page: age 30 appears as " 30", and
        // height 180 and weight 75 come back converted.
        alex.profile.put("age", "30");
        alex.profile.put("height", "180");
        alex.profile.put("weight", "75");
        alex.profile.put("description", "Loves hiking");
        // Every test therefore starts as Sam; a test that acts as Alex logs in again and then
        // switches back.
        TestSupport.login(me, "secret1");
        // Preferences outlive a test here; the one-time follow hint starts unseen.
        BluedPreferences.setFollowDialogShown(false);
    }

    /**
     * UserScreens.page takes the first fragment of the support fragment manager, so the profile
     * must be that screen's first page.
     */
    private static View view(Activity screen) {
        UserInfoFragment page = UserScreens.page(screen);
        return page.getView();
    }

    @Test
    public void profileShowsTheUsersDataAndCountsTheVisit() throws Exception {
        View page = view(UserScreens.openProfile(alex.uid, "Alex"));

        List<String> texts = TestSupport.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("Alex"));
        assertTrue(texts.contains(" 30"));
        assertTrue(texts.contains("Loves hiking"));
        // Traced from 180 and 75: 180 / 2.54 ≈ 70.9 in, which is 5 ft 11 in, and 75 × 2.2046 ≈
        // 165.3, shown as 165 lbs; it is matched against the joined text rather than as an exact
        // item.
        assertTrue(texts.toString(), texts.toString().contains("5'11\" / 165 lbs"));
        // A hidden loading view means the profile request has finished and the content is showing.
        assertEquals(View.GONE, page.findViewById(R.id.fl_loading_view).getVisibility());
        // Opening the page also posts a visit: exactly one record, and its visitor is Sam.
        List<Map<String, Object>> visits = server.getRecords("visit");
        assertEquals(1, visits.size());
        assertEquals(me.uid, visits.get(0).get("visitor"));
    }

    @Test
    public void aMissingUsersPageClosesAndAFailedLoadOffersReload() throws Exception {
        // The assertion expects a profile the server can't supply to end its screen at once
        // instead of showing an empty page.
        Activity missing = UserScreens.openProfile("99999", "Nobody");
        assertTrue(missing.isFinishing());

        // Signed out on the server: the page shows its failure view; reloading after signing in works.
        TestSupport.endSession();
        View page = view(UserScreens.openProfile(alex.uid, "Alex"));
        // With no session the load fails, so the failure panel is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_loading_fail).getVisibility());
        TestSupport.login(me, "secret1");
        // Sam is signed in again before the reload tap, so the second request succeeds and the
        // loading view hides.
        UserScreens.tap(page, "Tap to reload");
        assertEquals(View.GONE, page.findViewById(R.id.fl_loading_view).getVisibility());
        assertTrue(TestSupport.visibleTexts(page).contains("Loves hiking"));
    }

    @Test
    public void followingAfterTheOneTimeHintAndGreetingAFriend() throws Exception {
        // Alex follows Sam first, from Sam's page.
        TestSupport.login(alex, "secret1");
        View samsPage = view(UserScreens.openProfile(me.uid, "Sam"));
        // With the hint preference reset in setUp, this first follow shows the hint dialog; its
        // Follow button sends the request, and the follow button then hides.
        samsPage.findViewById(R.id.iv_add_attention).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Follow");
        assertEquals(View.GONE, samsPage.findViewById(R.id.iv_add_attention).getVisibility());

        // Sam follows back: no hint the second time, and now they are friends.
        TestSupport.login(me, "secret1");
        View alexsPage = view(UserScreens.openProfile(alex.uid, "Alex"));
        // The hint was already seen during Alex's follow, so this tap follows at once with no
        // dialog.
        alexsPage.findViewById(R.id.iv_add_attention).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, alexsPage.findViewById(R.id.iv_add_attention).getVisibility());
        // Server-side counts after the mutual follow: Sam follows one user and Alex has one
        // follower.
        assertEquals("1", server.getUser(me.uid).profile.get("followed_count"));
        assertEquals("1", server.getUser(alex.uid).profile.get("followers_count"));

        // The dialog shown last offers to greet the new friend; its Say hi opens a chat screen.
        UserScreens.tapInDialog("Say hi");
        Activity chat = UserScreens.next(null);
        assertTrue(UserScreens.page(chat) instanceof MsgChattingFragment);
    }

    @Test
    public void chatOpensTheConversationWithTheUser() throws Exception {
        View page = view(UserScreens.openProfile(alex.uid, "Alex"));
        page.findViewById(R.id.iv_begin_chat).performClick();
        Activity chat = UserScreens.next(null);
        MsgChattingFragment conversation = UserScreens.page(chat);
        // The conversation's session id is Alex's uid read as a long.
        assertEquals(Long.parseLong(alex.uid), conversation.getArguments().getLong(MsgChattingFragment.ARG_SESSION_ID));
    }

    @Test
    public void blockingFromTheSheetStopsFollowingUntilUnblocked() throws Exception {
        View page = view(UserScreens.openProfile(alex.uid, "Alex"));
        // The title bar's right button opens the sheet whose entries this test and the report test
        // tap.
        page.findViewById(R.id.iv_title_right).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Block");
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.getUser(me.uid).profile.get("black_count"));

        // A blocked user can't be followed: nothing is sent.
        Thread.sleep(650);
        page.findViewById(R.id.iv_add_attention).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Follow");
        // Alex's follower count stays 0, so the Follow in the hint dialog sent nothing while Alex
        // is blocked.
        assertEquals("0", server.getUser(alex.uid).profile.get("followers_count"));

        // The page takes one tap in 600 ms (of the wall clock).
        Thread.sleep(650);
        page.findViewById(R.id.iv_title_right).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Unblock");
        assertEquals("Unblocked", ShadowToast.getTextOfLatestToast());
        // Unblocking brings Sam's block count back to 0.
        assertEquals("0", server.getUser(me.uid).profile.get("black_count"));
    }

    @Test
    public void reportingTheUserWithAReason() throws Exception {
        View page = view(UserScreens.openProfile(alex.uid, "Alex"));
        page.findViewById(R.id.iv_title_right).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Report");
        Activity reportScreen = UserScreens.next(null);
        ReportFragment report = UserScreens.page(reportScreen);

        // Nothing chosen yet: the page asks for a reason and sends nothing.
        UserScreens.tap(report.getView(), "Submit");
        assertEquals("Please choose a reason", ShadowToast.getTextOfLatestToast());
        // No record yet: the missing reason stops the send before any request.
        assertTrue(server.getRecords("report").isEmpty());

        UserScreens.tap(report.getView(), "Advertising or spam");
        TestSupport.idleFor(500);
        UserScreens.tap(report.getView(), "Submit");
        assertEquals("Thanks, your report was sent", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = server.getRecords("report").get(0);
        assertEquals("users", sent.get("type"));
        assertEquals(alex.uid, sent.get("target"));
        // The chosen reason is sent as a code: "1" for Advertising or spam here, "2" for Sexual
        // content in the photo test.
        assertEquals("1", sent.get("reason"));
        // A successful send closes the report screen.
        assertTrue(reportScreen.isFinishing());
    }

    @Test
    public void aReportCarriesThePickedPhotos() throws Exception {
        UserScreens.pause();
        ReportFragment.start(RuntimeEnvironment.getApplication(), 1, alex.uid);
        // Built through a kept ActivityController instead of UserScreens.next, so the test can
        // pause and resume it below.
        ActivityController<TerminalActivity> reportScreen = Robolectric.buildActivity(TerminalActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestSupport.idle();
        ReportFragment report = UserScreens.page(reportScreen.get());
        UserScreens.tap(report.getView(), "Sexual content");
        UserScreens.tap(report.getView(), "Photos");
        // The picker (mode 7) leaves its choice in SelectPhotoManager; the report page reads it back.
        ChildImageInfo picked = new ChildImageInfo();
        picked.mImagePath = EditProfileTest.photoFile();
        SelectPhotoManager.getInstance().addImage(picked);
        // The pause and resume cycle is when the page picks up the photo added to
        // SelectPhotoManager; "1 / 6" counts that one photo.
        reportScreen.pause().resume();
        TestSupport.idle();
        assertTrue(TestSupport.visibleTexts(report.getView()).contains("1 / 6"));

        UserScreens.tap(report.getView(), "Submit");
        Map<String, Object> sent = server.getRecords("report").get(0);
        assertEquals("2", sent.get("reason"));
        // The attachment sent is a server upload path, so the photo is uploaded before the report
        // goes out.
        assertTrue(String.valueOf(sent.get("attachments")), String.valueOf(sent.get("attachments")).contains("/blued/report/files/"));
    }

    @Test
    public void otherReasonNeedsADescription() throws Exception {
        UserScreens.pause();
        ReportFragment.start(RuntimeEnvironment.getApplication(), 1, alex.uid);
        ReportFragment report = UserScreens.page(UserScreens.next(null));
        UserScreens.tap(report.getView(), "Other");
        // Choosing "Other" opens the description editor; coming back without text leaves it empty.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserScreens.tap(report.getView(), "Submit");
        assertEquals("Please add a description", ShadowToast.getTextOfLatestToast());
        // No report record: the description check stops the send.
        assertTrue(server.getRecords("report").isEmpty());
    }
}
