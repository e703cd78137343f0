package com.bramevo.international.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.MsgChattingFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer;

/**
 * Private photos: the owner adds one, another user asks to see it, the owner unlocks his photos to
 * that user from the sheet of his page, and the photo then shows unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhotosTest {

    private BackendServer server;
    private BackendServer.User sam;
    private BackendServer.User alex;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        sam = server.addUser("email", "sam@example.com", "secret1", "Sam");
        alex = server.addUser("email", "alex@example.com", "secret1", "Alex");
    }

    /** The texts of the carousel's second page (the first private photo). */
    private static List<String> secondPhoto(Activity profile) {
        UserInfoFragment page = UserScreens.page(profile);
        RecyclerView photos = (RecyclerView) page.getView().findViewById(R.id.rv_privacy_photo);
        photos.scrollToPosition(1);
        TestSupport.idle();
        View second = photos.getLayoutManager().findViewByPosition(1);
        return TestSupport.visibleTexts(second);
    }

    @Test
    public void askingForAccessAndGrantingIt() throws Exception {
        // Alex adds a private photo in his profile editor.
        TestSupport.login(alex, "secret1");
        Activity alexsPage = UserScreens.openProfile(alex.uid, "Alex");
        UserScreens.tap(UserScreens.page(alexsPage).getView(), "Edit profile");
        Activity editor = UserScreens.next(null);
        UserScreens.tap(UserScreens.page(editor).getView(), "+ Add photo");
        UserScreens.pickPhoto(editor, EditProfileTest.photoFile());

        // Sam sees it locked and asks to see it, which opens the chat with Alex.
        TestSupport.login(sam, "secret1");
        Activity samSees = UserScreens.openProfile(alex.uid, "Alex");
        assertTrue(secondPhoto(samSees).contains("Ask to see"));
        UserScreens.tap(UserScreens.page(samSees).getView(), "Ask to see");
        assertTrue(secondPhoto(samSees).contains("Request sent"));
        assertTrue(UserScreens.page(UserScreens.next(null)) instanceof MsgChattingFragment);

        // Alex unlocks his photos to Sam from the sheet of Sam's page.
        TestSupport.login(alex, "secret1");
        View samsPage = UserScreens.page(UserScreens.openProfile(sam.uid, "Sam")).getView();
        samsPage.findViewById(R.id.iv_title_right).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Unlock my private photos");
        assertEquals("Your private photos are unlocked to this user", ShadowToast.getTextOfLatestToast());

        // Sam now sees the photo unlocked.
        TestSupport.login(sam, "secret1");
        List<String> unlocked = secondPhoto(UserScreens.openProfile(alex.uid, "Alex"));
        assertFalse(unlocked.toString(), unlocked.contains("Ask to see") || unlocked.contains("Request sent"));
    }
}
