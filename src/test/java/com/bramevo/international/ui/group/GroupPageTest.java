/*
 * Drives one group's info page, once as a member and once as its owner, and checks both what the
 * screen shows and what the server stores afterwards. Every test starts from the same setUp: a
 * newly started server, two users at the same point, a type-2 group named Hikers, and the second
 * user added as a member through GroupTestData's join-and-approve exchange. The tests act through
 * taps and dialog buttons on the page. They read results back with GroupTestData and
 * TestSupport.call, sent as the owner or as the member.
 */
package com.bramevo.international.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import stubserver.BackendServer.User;

/**
 * A group's page: what a member sees, leaving, the owner's edits and the message-sound setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupPageTest {
    /**
     * Creates the group in setUp and approves the member's join request.
     */
    private User owner;
    private User me;
    /**
     * Id the server returned for the new group; the opened page and every server read in these
     * tests are keyed by it.
     */
    private String gid;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; ownerChangesTheGroupPhoto reads upload record 0 as its own
        // upload.
        TestSupport.startServer();
        owner = GroupTestData.user("Owner", 31.20, 121.40);
        me = GroupTestData.user("Me", 31.20, 121.40);
        // createGroup also sets the description to "About Hikers", which the member test expects
        // on screen, and type 2 shows as "Gym & sports".
        gid = GroupTestData.createGroup(owner, "Hikers", 2, 31.20, 121.40);
        // After this the group has two members, which the page renders as " 2/200 ".
        GroupTestData.addMember(owner, gid, me);
    }

    @Test
    public void memberSeesTheGroupAndLeavesIt() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(me, gid);
        List<String> texts = TestSupport.visibleTexts(page.getView());
        // The spaced " 2/200 " is the count text exactly as rendered, with two members; for a
        // member the options button reads "Leave group".
        assertTrue(texts.toString(), texts.contains("Hikers") && texts.contains(gid) && texts.contains("About Hikers")
                && texts.contains(" 2/200 ") && texts.contains("Gym & sports") && texts.contains("Leave group"));

        // The same options button leaves for a member and dismisses for the owner (see
        // ownerDismissesTheGroup); both go through an Ok confirmation.
        page.getView().findViewById(R.id.btn_group_options).performClick();
        TestSupport.tapInDialog("Ok");

        assertEquals("You left the group.", ShadowToast.getTextOfLatestToast());
        // members joins uids with commas, so a result equal to the owner's uid alone means exactly
        // one member is left.
        assertEquals(owner.uid, GroupTestData.members(owner, gid));
        // The open page updates in place and offers joining again.
        assertTrue(TestSupport.visibleTexts(page.getView()).contains("Join group"));
    }

    @Test
    public void ownerRenamesTheGroupAndRewritesItsIntroduction() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(owner, gid);

        // openForResult returns the activity the click started, so the name screen can be driven
        // directly.
        page.getView().findViewById(R.id.group_edit_icon).performClick();
        Activity nameScreen = TestSupport.openForResult(page.getActivity());
        EditText name = (EditText) nameScreen.findViewById(R.id.modify_group_edit);
        assertEquals("Hikers", name.getText().toString());
        // A one-character name leaves the confirm button disabled; the longer name below is then
        // submitted.
        name.setText("H");
        assertFalse(nameScreen.findViewById(R.id.ctt_right).isEnabled());
        name.setText("Hill Walkers");
        nameScreen.findViewById(R.id.ctt_right).performClick();
        // The name screen's result is handed back to the page's activity before the introduction
        // screen is opened.
        TestSupport.returnResult(page.getActivity(), nameScreen);

        page.getView().findViewById(R.id.ll_group_intro).performClick();
        // The introduction is edited on a screen whose field has the same id, modify_group_edit,
        // as the name screen.
        Activity introScreen = TestSupport.openForResult(page.getActivity());
        ((EditText) introScreen.findViewById(R.id.modify_group_edit)).setText("We walk hills.");
        introScreen.findViewById(R.id.ctt_right).performClick();
        TestSupport.returnResult(page.getActivity(), introScreen);

        // Both edits are checked on the server's group record, not only on screen.
        JsonObject group = GroupTestData.group(owner, gid);
        assertEquals("Hill Walkers", group.get("groups_name").getAsString());
        assertEquals("We walk hills.", group.get("groups_description").getAsString());
        // Only the latest toast is readable here, so "Saved" comes from the introduction change.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.visibleTexts(page.getView()).contains("Hill Walkers"));
    }

    @Test
    public void messageSoundSettingGoesToTheServer() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(me, gid);

        ((ToggleButton) page.getView().findViewById(R.id.sbt_msgRemind_onoff)).performClick();
        // Lets the toggle's request run before the member's settings are read.
        TestSupport.idle();

        // The first element of the response holds a "groups" array with one settings object per
        // group.
        JsonObject settings = TestSupport.call(me, "GET", "/groups/users/" + me.uid + "/setting", null).get(0).getAsJsonObject();
        // The member belongs to this one group only, so index 0 is its entry; nodisturb must read
        // 1 after the single tap.
        JsonObject setting = settings.getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals(gid, setting.get("gid").getAsString());
        assertEquals(1, setting.get("nodisturb").getAsInt());
    }

    @Test
    public void ownerHidesTheGroupFromLists() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(owner, gid);

        ((ToggleButton) page.getView().findViewById(R.id.tb_hide_group)).performClick();
        TestSupport.idle();

        // The record carries groups_is_hide 1, and the member's new-groups list comes back empty
        // because this is the only group.
        assertEquals(1, GroupTestData.group(owner, gid).get("groups_is_hide").getAsInt());
        assertEquals(0, TestSupport.call(me, "GET", "/groups/recommend?filter=new", null).size());
    }

    @Test
    public void qrImageIsShownAndItsSheetSavesTheCard() {
        Activity screen = GroupTestData.openGroup(me, gid).getActivity();
        ImageView image = new ImageView(screen);
        FrameLayout card = new FrameLayout(screen);
        card.addView(image);
        // The QR code goes into a detached ImageView inside a card laid out at 200 by 200 pixels.
        card.layout(0, 0, 200, 200);

        GroupUtils.getInstance().loadQrCode(screen, image, card);
        TestSupport.idle();
        assertTrue(image.getDrawable() != null);
        // Loading also writes a bitmap named after the viewer's uid, for example "<uid>.bmp", to
        // the app's files directory.
        assertTrue(new File(screen.getFilesDir(), me.uid + ".bmp").exists());

        image.performLongClick();
        TestSupport.tapInDialog("Save image");
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast carries the saved file's path after the "Saved to " prefix; cutting off the
        // prefix and checking that the file exists ties the message to a real file.
        assertTrue(toast, toast.startsWith("Saved to ") && new File(toast.substring("Saved to ".length())).exists());
    }

    @Test
    public void ownerChangesTheGroupPhoto() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(owner, gid);
        File photo = new File(page.getActivity().getCacheDir(), "group.jpg");
        // Four bytes are enough, because only the upload's size (4) is checked, not the image
        // content.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});

        page.getView().findViewById(R.id.iv_group_profile_pic).performClick();
        TestSupport.tapInDialog("Change photo");
        // The photo picker answers with the chosen file.
        TestSupport.pickPhoto(page.getActivity(), photo.getPath());

        String avatar = GroupTestData.group(owner, gid).get("groups_avatar").getAsString();
        // The new avatar must be a URL under the test server's file path, not the picked local
        // path.
        assertTrue(avatar, avatar.startsWith(TestSupport.server.getBaseUrl() + "/blued/qiniu/files/"));
        // Upload record 0 is this test's upload, and its size equals the four bytes written above.
        assertEquals(4, ((Number) TestSupport.server.getRecords("upload").get(0).get("size")).intValue());
    }

    @Test
    public void ownerDismissesTheGroup() throws Exception {
        GroupInfoFragment page = GroupTestData.openGroup(owner, gid);
        // For the owner the options button reads "Dismiss group" instead of "Leave group".
        assertTrue(TestSupport.visibleTexts(page.getView()).contains("Dismiss group"));

        page.getView().findViewById(R.id.btn_group_options).performClick();
        TestSupport.tapInDialog("Ok");

        assertEquals("The group was dismissed.", ShadowToast.getTextOfLatestToast());
        // Dismissing also finishes the page's activity.
        assertTrue(page.getActivity().isFinishing());
        try {
            // The group must no longer be readable; TestSupport.call raises an IOException whose
            // message carries the server's 404 body.
            TestSupport.call(owner, "GET", "/groups/" + gid, null);
            fail("the group is still there");
        } catch (IOException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("\"code\":404"));
        }
    }
}
