/*
 * Tests the own-profile editor against a stub backend, with a fresh server and a logged-in user
 * made before each test. Each test opens the user's own page and taps into the editor. It then
 * checks the outcome in the server's stored profile, in the cached login result or in the views.
 * One test covers the text fields and saving, one covers the two pickers whose results are passed
 * back to the editor, and one covers the avatar and private-photo uploads using a generated JPEG.
 */
package com.bramevo.international.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.ModifyUserInfoFragment;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * Editing one's own profile from one's page: the fields, the tag and area pickers, the avatar and
 * the private photos.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private BackendServer server;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        me = server.addUser("email", "sam@example.com", "secret1", "Sam");
        TestSupport.login(me, "secret1");
    }

    /**
     * Opens the editor through the own page's button rather than directly, so that entry point is
     * covered too; the caller keeps the own page so it can be checked after saving.
     */
    private Activity openEditor(Activity ownPage) throws Exception {
        UserScreens.tap(UserScreens.page(ownPage).getView(), "Edit profile");
        return UserScreens.next(null);
    }

    @Test
    public void savedFieldsShowOnTheOwnPage() throws Exception {
        Activity ownPage = UserScreens.openProfile(me.uid, "Sam");
        Activity editor = openEditor(ownPage);
        View form = UserScreens.page(editor).getView();
        // The form starts filled from the profile created in setUp.
        assertEquals("Sam", ((EditText) form.findViewById(R.id.et_name)).getText().toString());

        ((EditText) form.findViewById(R.id.et_name)).setText("Samuel");
        ((EditText) form.findViewById(R.id.et_description)).setText("Coffee first");
        ((EditText) form.findViewById(R.id.et_height)).setText("178");
        UserScreens.tap(form, "Save");

        // After saving, the new name must reach both the server record and the cached login
        // result, and the editor must finish.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Samuel", server.getUser(me.uid).profile.get("name"));
        assertEquals("178", server.getUser(me.uid).profile.get("height"));
        assertEquals("Samuel", UserInfo.getInstance().getLoginResult().getName());
        assertTrue(editor.isFinishing());
        // The own page stays open underneath the editor and must show the new name and description
        // without being reopened.
        List<String> page = TestSupport.visibleTexts(UserScreens.page(ownPage).getView());
        assertTrue(page.toString(), page.contains("Samuel") && page.contains("Coffee first"));
    }

    @Test
    public void lookingForAndCityComeFromThePickers() throws Exception {
        Activity editor = openEditor(UserScreens.openProfile(me.uid, "Sam"));
        View form = UserScreens.page(editor).getView();

        // The picker lists the tags the server has: none, then the two added.
        UserScreens.tap(form, "Looking for");
        Activity tags = UserScreens.openForResult(editor);
        // The list has zero rows at first, because no tags exist on the server yet.
        assertEquals(0, ((android.widget.ListView) tags.findViewById(R.id.lv_looking_for)).getCount());
        server.addLookingForTag("1", "Chat");
        server.addLookingForTag("2", "Dates");
        UserScreens.pause();
        // The picker is opened a second time after the tags are added, and this time its list must
        // hold both.
        UserScreens.tap(form, "Looking for");
        tags = UserScreens.openForResult(editor);
        assertEquals(2, ((android.widget.ListView) tags.findViewById(R.id.lv_looking_for)).getCount());
        UserScreens.tap(UserScreens.page(tags).getView(), "Dates");
        UserScreens.tap(UserScreens.page(tags).getView(), "Done");
        // The picked tag reaches the editor only when the picker's result is returned to it.
        UserScreens.returnResult(editor, tags);
        assertEquals("Dates", ((android.widget.TextView) form.findViewById(R.id.tv_looking_for)).getText().toString());

        UserScreens.tap(form, "City");
        Activity countries = UserScreens.openForResult(editor);
        UserScreens.tap(UserScreens.page(countries).getView(), "United States");
        Activity states = UserScreens.openForResult(countries);
        UserScreens.tap(UserScreens.page(states).getView(), "California");
        // The area picker is two levels deep, so results are returned in order: the state screen
        // returns to the country screen, which then returns to the editor.
        UserScreens.returnResult(countries, states);
        UserScreens.returnResult(editor, countries);
        // The shown city joins the state and the country with a comma and a space.
        assertEquals("California, United States", ((android.widget.TextView) form.findViewById(R.id.tv_city)).getText().toString());

        UserScreens.tap(form, "Save");
        Map<String, Object> saved = server.getUser(me.uid).profile;
        // The server stores the area as a coded string rather than the shown text, while the tags
        // are checked by their label.
        assertEquals("2_1_6", saved.get("city_settled"));
        assertTrue(String.valueOf(saved.get("tags_oversea")), String.valueOf(saved.get("tags_oversea")).contains("Dates"));
    }

    @Test
    public void avatarAndPrivatePhotosAreUploaded() throws Exception {
        Activity editor = openEditor(UserScreens.openProfile(me.uid, "Sam"));
        View form = UserScreens.page(editor).getView();
        // One generated file is used for both the avatar and the private photo.
        String photo = photoFile();

        // Tapping the header opens a dialog, and idling lets the dialog show before its option is
        // tapped.
        form.findViewById(R.id.header_view).performClick();
        TestSupport.idle();
        UserScreens.tapInDialog("Choose a photo");
        UserScreens.pickPhoto(editor, photo);
        String avatar = String.valueOf(server.getUser(me.uid).profile.get("avatar"));
        assertTrue(avatar, avatar.contains("/blued/qiniu/files/"));
        // The avatar URL stored on the server must equal the one cached in the login result.
        assertEquals(avatar, UserInfo.getInstance().getLoginResult().getAvatar());

        UserScreens.tap(form, "+ Add photo");
        UserScreens.pickPhoto(editor, photo);
        assertEquals(1, ((android.view.ViewGroup) form.findViewById(R.id.ll_private_photos)).getChildCount());
        // The avatar goes up cropped and original, then the private photo.
        assertEquals(3, server.getRecords("upload").size());

        // The own page shows the uploaded avatar first.
        RecyclerView album = UserScreens.openProfile(me.uid, "Sam").findViewById(R.id.rv_privacy_photo);
        // The album fills in asynchronously, so this polls until the first cell holds a bitmap 40
        // pixels wide, which is the width of the generated photo.
        assertTrue(TestSupport.waitFor(() -> album.getChildCount() > 0
                && ((ImageView) album.getChildAt(0).findViewById(R.id.iv_privacy_photo)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) album.getChildAt(0).findViewById(R.id.iv_privacy_photo)).getDrawable()).getBitmap().getWidth() == 40));
    }

    /** A photo file as the picker would hand back. */
    static String photoFile() throws Exception {
        // Makes a 40 by 40 bitmap and writes it as a JPEG at quality 90; the album check in the
        // upload test relies on that width.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        // createTempFile gives a unique name in the system temp directory, and the file is not
        // deleted here.
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}

