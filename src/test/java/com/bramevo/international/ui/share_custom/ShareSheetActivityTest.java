/*
 * Robolectric tests of ShareSheetActivity as the target of SEND intents from outside the app,
 * against a backend server started in setUp. Each test builds an intent with send, and receive
 * checks through the package manager that the manifest routes it to ShareSheetActivity before
 * starting that activity. The tests then follow the feed or chat row to the composer or forward
 * page it opens. Logged-out users and text without a link end in a dialog, and confirming it
 * closes the sheet.
 */
package com.bramevo.international.ui.share_custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.NewsFeedPostFragment;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.forward.ForwardSelectFragment;
import com.bramevo.international.user.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Another app shares a text with a link or a picture to this app (ShareSheetActivity's SEND
 * filters): the sheet shows it and "Post to my feed" opens the post composer with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static Intent send(String type) {
        // Naming this app's package keeps resolution within the app, so only its own filters can
        // match.
        return new Intent(Intent.ACTION_SEND).setType(type)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The activity the system picks for this intent, started with it. */
    private static Activity receive(Intent intent) {
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        // Resolving first tests the manifest filter, which building the activity directly would
        // skip.
        assertEquals(ShareSheetActivity.class.getName(), target);
        // setup takes the activity through its start-up lifecycle, so the sheet has read the
        // intent before the tests look.
        return Robolectric.buildActivity(ShareSheetActivity.class, intent).setup().get();
    }

    @Test
    public void sharedTextWithALinkOpensTheComposerWithTheLink() throws Exception {
        TestSupport.login("Ann");
        Intent intent = send("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Read this: https://news.example.org/story/42 now")
                .putExtra(Intent.EXTRA_SUBJECT, "Lake opens for summer");
        Activity sheet = receive(intent);
        List<String> texts = TestSupport.visibleTexts(sheet.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Lake opens for summer"));
        assertTrue(texts.toString(), texts.contains("https://news.example.org/story/42"));

        sheet.findViewById(R.id.ll_feed).performClick();
        Activity composer = TestSupport.followStartedActivities(sheet);
        NewsFeedPostFragment post = TestSupport.page(composer);
        JSONObject link = new JSONObject(post.getArguments().getString("share_link_extras"));
        assertEquals("https://news.example.org/story/42", link.getString("url"));
        // The link extras JSON holds the full URL and its host, news.example.org.
        assertEquals("news.example.org", link.getString("domain"));
        List<String> composerTexts = TestSupport.visibleTexts(composer.getWindow().getDecorView());
        assertTrue(composerTexts.toString(), composerTexts.contains("Lake opens for summer"));
        // The composer shows the subject and the host, not the whole shared text.
        assertTrue(composerTexts.toString(), composerTexts.contains("news.example.org"));
    }

    @Test
    public void sharedPictureOpensTheComposerWithThePicture() throws Exception {
        TestSupport.login("Ann");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bytes need not form a real image, because the test checks only that the file
            // path is handed on.
            out.write(new byte[]{1, 2, 3});
        }
        Activity sheet = receive(send("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));

        sheet.findViewById(R.id.ll_feed).performClick();
        Intent started = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals(TerminalActivity.class.getName(), started.getComponent().getClassName());
        // The picture's path is placed in slot 0 of SelectPhotoManager before the composer opens,
        // and the started TerminalActivity intent is opened by hand to reach NewsFeedPostFragment.
        assertEquals(picture.getPath(), SelectPhotoManager.getInstance().getImage(0).mImagePath);
        Activity composer = TestSupport.open(started);
        assertTrue(TestSupport.page(composer) instanceof NewsFeedPostFragment);
    }

    @Test
    public void linkWithAThumbnailSentToAChatUploadsTheThumbnailFirst() throws Exception {
        TestSupport.login("Ann");
        Intent intent = send("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://news.example.org/story/42")
                .putExtra("share_favicon", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Activity sheet = receive(intent);

        sheet.findViewById(R.id.ll_chat).performClick();
        Bundle forward = TestSupport.page(TestSupport.followStartedActivities(sheet)).getArguments();
        // Sharing to chat opens the forward page with a web page message.
        assertEquals(BluedForwardUtils.MSG_TYPE_WEB_PAGE, forward.getShort(ForwardSelectFragment.ARG_MSG_TYPE));
        JSONObject card = new JSONObject(forward.getString(ForwardSelectFragment.ARG_EXTRA));
        assertEquals("https://news.example.org/story/42", card.getString("url"));
        List<Map<String, Object>> uploads = TestSupport.server.getRecords("upload");
        assertEquals(1, uploads.size());
        // Exactly one upload is made, and the card's image is the server's files URL built from
        // that upload's key. So the thumbnail was uploaded before the card was built.
        assertEquals(TestSupport.server.getBaseUrl() + "/blued/qiniu/files/" + uploads.get(0).get("key"), card.getString("image"));
    }

    @Test
    public void nothingUsableOrLoggedOutShowsAMessageAndCloses() throws Exception {
        // Logged out: asked to log in first.
        UserInfo.getInstance().logout();
        Activity sheet = receive(send("text/plain").putExtra(Intent.EXTRA_TEXT, "https://news.example.org/a"));
        assertDialogClosesSheet(sheet, R.string.please_log_in_blued_first);

        // A text without a link cannot be shared.
        TestSupport.login("Ann");
        // After logging in, a new sheet is built, and text with no URL is rejected.
        sheet = receive(send("text/plain").putExtra(Intent.EXTRA_TEXT, "no link in here"));
        assertDialogClosesSheet(sheet, R.string.this_page_is_unavailable_to_share);
    }

    private static void assertDialogClosesSheet(Activity sheet, int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sheet.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The sheet stays open while the dialog shows and finishes only once its positive button
        // is pressed.
        assertFalse(sheet.isFinishing());
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sheet.isFinishing());
    }
}
