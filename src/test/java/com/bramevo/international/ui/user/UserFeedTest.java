/*
 * Tests a user's posts page end to end. The second user's posts are created directly through the
 * stub backend's HTTP API with that user's own session, and the page is then opened as the
 * logged-in first user. The list is measured and laid out by hand so that both posts have rows.
 * The row holding one post is found by its text, and a comment is sent from the page's reply bar.
 * The comment is then read back through the same API to check that it was stored.
 */
package com.bramevo.international.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.user.fragment.UserFeedFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.BackendServer;

/**
 * A user's posts page, opened as the posts row of the user's page opens it: the posts, and a
 * comment written in its reply bar.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeedTest {

    private BackendServer server;
    private BackendServer.User alex;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        BackendServer.User me = server.addUser("email", "sam@example.com", "secret1", "Sam");
        alex = server.addUser("email", "alex@example.com", "secret1", "Alex");
        TestSupport.login(me, "secret1");
    }

    /** Alex posts from his own device; returns the post's id. */
    private String alexPosts(String text) throws Exception {
        // The text goes into the JSON body as it is, so callers pass plain text without quotes;
        // the post id is taken from the first element of the response's data array.
        return alexCalls(new Request.Builder().url(server.getBaseUrl() + "/ticktocks/me")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"text\":\"" + text + "\"}")))
                .get(0).getAsJsonObject().get("feed_id").getAsString();
    }

    /**
     * Signs the request with a fresh session for the posting user and fails the test on any
     * unsuccessful status; it returns the data array of the JSON body, and try-with-resources
     * closes the response.
     */
    private JsonArray alexCalls(Request.Builder request) throws Exception {
        request.header("Authorization", "Basic " + server.createSession(alex));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            assertTrue(response.isSuccessful());
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonArray("data");
        }
    }

    @Test
    public void postsAreListedAndCanBeCommented() throws Exception {
        // Only the first post's id is kept, so its comments can be read later.
        String sunset = alexPosts("Sunset at the lake");
        alexPosts("Morning run");

        UserScreens.pause();
        UserFeedFragment.start(RuntimeEnvironment.getApplication(), alex.uid, "Alex");
        UserFeedFragment page = UserScreens.page(UserScreens.next(null));
        // The list loads half a second after the page is built.
        TestSupport.idleFor(600);
        ListView list = ((RenrenPullToRefreshListView) page.getView().findViewById(R.id.list_view)).getRefreshableView();
        // An exact height of 20000 pixels gives the ListView room to lay out a row for every post,
        // so the text search and the row loop below see both posts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = TestSupport.visibleTexts(page.getView());
        assertTrue(texts.toString(), texts.contains("Alex") && texts.contains("Sunset at the lake") && texts.contains("Morning run"));

        // The loop keeps the last row whose content text matches; if no row matches, row stays
        // null and the click below throws a NullPointerException.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.content_view);
            if (content != null && "Sunset at the lake".contentEquals(content.getText())) {
                row = list.getChildAt(i);
            }
        }
        // Opening this post's comments comes before the reply text is typed, so the comment is
        // sent for this post.
        row.findViewById(R.id.ll_details_comments).performClick();
        ((EditText) page.getView().findViewById(R.id.edit_view_public)).setText("Beautiful");
        page.getView().findViewById(R.id.send_btn).performClick();
        TestSupport.idle();

        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // The reply field must be empty again after a successful send.
        assertEquals("", ((EditText) page.getView().findViewById(R.id.edit_view_public)).getText().toString());
        // Reads the post's comments as the poster, page 1 with size 20; the new comment is the
        // only one, so it is taken as the first.
        JsonObject comment = alexCalls(new Request.Builder().url(server.getBaseUrl() + "/ticktocks/" + sunset + "/comments?page=1&size=20"))
                .get(0).getAsJsonObject().getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("Beautiful", comment.get("comment_content").getAsString());
    }
}
