/*
 * Robolectric tests of the share panel and the share screens it starts, with a FragmentActivity as
 * host and one post built in setUp. A test opens the panel through ShareTool and taps an icon with
 * tap to capture the intent the panel starts. It may then build the started screen itself to see
 * what that screen hands to the platform's app, whose presence install fakes through the package
 * manager's shadow. Results the screens report reach ShareProvider's callback and are captured in
 * results by recordResults, called before the screen is built. Every platform is expected to
 * receive postUrl.
 */
package com.bramevo.international.ui.share_custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.bramevo.TestSupport;
import com.bramevo.android.share.CallbackListener;
import com.bramevo.android.share.Constants;
import com.bramevo.android.share.ShareProvider;
import com.bramevo.android.share.facebook.ShareFBBean;
import com.bramevo.android.share.facebook.ShareFBMainActivity;
import com.bramevo.android.share.facebook.ShareFBProvider;
import com.bramevo.android.share.facebookLite.FacebookLiteActivity;
import com.bramevo.android.share.line.LineActivity;
import com.bramevo.android.share.messenger.MessengerActivity;
import com.bramevo.android.share.msg.MsgImageText;
import com.bramevo.android.share.twitter.TTActivity;
import com.bramevo.android.share.twitter.TwitterActivity;
import com.bramevo.android.share.whatsapp.WhatsappActivity;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.R;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.forward.ForwardSelectFragment;
import com.bramevo.international.utils.ShareTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a post from its share button (ShareTool.shareFeed, as the feed screens do) or a link
 * (ShareTool.shareContent): the bottom panel, the platform screens it starts, what they hand to
 * the platform's app and the result they report to ShareProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToPlatformTest {

    private FragmentActivity host;
    private BluedIngSelfFeed feed;
    private String postUrl;
    /**
     * Outcomes as kind plus platform name, in the order the screens report them. JUnit makes a new
     * instance for each test, so the list starts empty.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // A plain FragmentActivity taken through setup, from which the share calls run.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        feed = new BluedIngSelfFeed();
        feed.feed_id = "4711";
        feed.is_videos = "0";
        feed.feed_content = "Sunny day at the lake";
        feed.user_name = "Ann";
        // A single picture, which the Facebook screen's bean receives as its image URL.
        feed.feed_pics = new String[]{"http://img.example/lake.jpg"};
        // The link each platform should receive: the feed share URL, then the post id passed
        // through EncryptTool.decodeIds, then app=4.
        postUrl = BluedHttpUrl.getFeedShareUrl() + EncryptTool.decodeIds("4711") + "&app=4";
    }

    /** Opens the post's share panel and returns its content. */
    private View openPanel() {
        // Only the host and the post are given, and the other three arguments are null.
        ShareTool.getInstance().shareFeed(host, null, null, null, feed);
        TestSupport.idle();
        // The panel is a PopupWindow, and the latest one the application saw must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private Intent tap(View panel, int id) {
        panel.findViewById(id).performClick();
        TestSupport.idle();
        // Returns the next activity started, or null when the tap started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Makes an app installed that takes intents with this action, as the platform's app would. */
    private static void install(String packageName, String action) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registering the package makes it count as installed, and an activity is then added to it
        // to receive intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The literal type cannot be malformed. The checked exception is rethrown unchecked so
            // the helper needs no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Records what reaches ShareProvider (replacing the screen's own listener). */
    private void recordResults() {
        ShareProvider.getInstance().registerCallback(new CallbackListener() {
            @Override
            public void onSuccess(String platform) {
                results.add("success " + platform);
            }

            @Override
            public void onFailure(String platform) {
                results.add("failure " + platform);
            }

            @Override
            public void onCancel(String platform) {
                results.add("cancel " + platform);
            }

            @Override
            public void onResume(String platform) {
                results.add("resume " + platform);
            }
        });
    }

    @Test
    public void eachPlatformIconStartsItsShareScreenWithThePost() {
        View panel = openPanel();

        Intent twitter = tap(panel, R.id.share_icon_twitter);
        // Without the Twitter app the web composer screen is used.
        assertEquals(TTActivity.class.getName(), twitter.getComponent().getClassName());
        // The web composer gets a MsgImageText with the post link and text, in share mode.
        MsgImageText msg = twitter.getParcelableExtra(TwitterActivity.BUNDLE_SHOW);
        assertEquals(postUrl, msg.targetUrl);
        assertEquals("Sunny day at the lake", msg.summary);
        assertEquals(TwitterActivity.INTENT_MODE_SHARE, twitter.getStringExtra(TwitterActivity.INTENT_MODE));

        Intent facebook = tap(panel, R.id.share_icon_facebook);
        // The Facebook screen gets a ShareFBBean in link mode with the post link and the post's
        // first picture.
        ShareFBBean bean = (ShareFBBean) facebook.getSerializableExtra(ShareFBProvider.SHARE_BEAN);
        assertEquals(ShareFBMainActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(ShareFBMainActivity.INTENT_MODE_LINK, bean.intentMode);
        assertEquals(postUrl, bean.url);
        assertEquals("http://img.example/lake.jpg", bean.imageUrl);

        // Each pair is an icon id and the screen class it must start. These three receive the link
        // and post text as plain string extras.
        for (Object[] platform : new Object[][]{{R.id.share_icon_whatsapp, WhatsappActivity.class},
                {R.id.share_icon_line, LineActivity.class}, {R.id.share_icon_facebook_lite, FacebookLiteActivity.class}}) {
            Intent intent = tap(panel, (Integer) platform[0]);
            assertEquals(((Class<?>) platform[1]).getName(), intent.getComponent().getClassName());
            assertEquals(postUrl, intent.getStringExtra("linkUrl"));
            assertEquals("Sunny day at the lake", intent.getStringExtra("content"));
        }
        Intent messenger = tap(panel, R.id.share_icon_messenger);
        assertEquals(MessengerActivity.class.getName(), messenger.getComponent().getClassName());
        // For MessengerActivity only the link extra is checked.
        assertEquals(postUrl, messenger.getStringExtra("linkUrl"));
    }

    @Test
    public void copyLinkPutsTheTextAndLinkOnTheClipboard() {
        View panel = openPanel();
        // Copying starts no activity, so tap returns null.
        assertNull(tap(panel, R.id.share_icon_copy_url));
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the share_url_for_other string, a space, then the post link.
        assertEquals(host.getString(R.string.share_url_for_other) + " " + postUrl,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void forwardOnALinksPanelOffersTheLinkAsAWebPageCard() {
        // Shared content with no platform named opens the panel, which shows the forward item.
        ShareTool.getInstance().shareContent(host, "http://img.example/group.jpg", null, null,
                "http://share.example/group?gid=7", "Join us", "A group for hikers", 0, null);
        TestSupport.idle();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Intent forward = tap(panel, R.id.share_icon_forward);

        // The forward icon starts a terminal screen whose fragment class and arguments travel as
        // extras. The arguments carry a web page message whose content is the link and whose extra
        // JSON includes the title.
        assertEquals(ForwardSelectFragment.class.getName(), forward.getStringExtra("terminal_fragment_class"));
        Bundle args = forward.getBundleExtra("terminal_fragment_args");
        assertEquals(BluedForwardUtils.MSG_TYPE_WEB_PAGE, args.getShort(ForwardSelectFragment.ARG_MSG_TYPE));
        assertEquals("http://share.example/group?gid=7", args.getString(ForwardSelectFragment.ARG_CONTENT));
        assertTrue(args.getString(ForwardSelectFragment.ARG_EXTRA).contains("\"title\":\"Join us\""));
    }

    @Test
    public void twitterAppGetsTheTweetAndItsResultShowsShareCompleted() throws Exception {
        // With a package that takes SEND installed, the twitter icon starts TwitterActivity
        // instead of TTActivity.
        install("com.twitter.android", Intent.ACTION_SEND);
        Intent start = tap(openPanel(), R.id.share_icon_twitter);
        assertEquals(TwitterActivity.class.getName(), start.getComponent().getClassName());

        Activity twitterScreen = Robolectric.buildActivity(TwitterActivity.class, start).setup().get();
        // The composer intent is started from a background task, so it is polled for.
        Intent tweet = waitForStartedForResult(twitterScreen);
        assertEquals("com.twitter.android", tweet.getPackage());
        // The tweet joins the post text and link with a space, while the WhatsApp text below joins
        // them with none.
        assertEquals("Sunny day at the lake " + postUrl, tweet.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(twitterScreen).receiveResult(tweet, Activity.RESULT_OK, null);
        TestSupport.idle();
        // RESULT_OK from the composer makes the screen show the share-completed toast.
        assertEquals(host.getString(R.string.ssdk_oks_share_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedAppGetsTheTextAndTheReturnIsReported() {
        install("com.whatsapp", Intent.ACTION_SEND);
        Intent start = tap(openPanel(), R.id.share_icon_whatsapp);
        // The recorder is registered after the tap and before the screen is built, so it receives
        // what the screen reports.
        recordResults();

        org.robolectric.android.controller.ActivityController<WhatsappActivity> screen =
                Robolectric.buildActivity(WhatsappActivity.class, start).setup();
        // Building the screen hands the text straight to the installed package.
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", handed.getPackage());
        assertEquals("Sunny day at the lake" + postUrl, handed.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing is reported while the user is away in the other app.
        assertTrue(results.isEmpty());

        // The user comes back from WhatsApp.
        screen.pause().resume();
        // Pausing and resuming counts as a return: it yields one resume result, and the screen
        // finishes.
        assertEquals("[resume " + Constants.WhatsappNAME + "]", results.toString());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void appsThatAreNotInstalledGetNothingAndTheScreensClose() {
        View panel = openPanel();
        Intent whatsapp = tap(panel, R.id.share_icon_whatsapp);
        Intent line = tap(panel, R.id.share_icon_line);

        // WhatsApp reports only that the user is back; the others report a failure.
        recordResults();
        Activity whatsappScreen = Robolectric.buildActivity(WhatsappActivity.class, whatsapp).setup().get();
        // Registered again before the second screen, so the results of both screens land in the
        // list, WhatsApp's first.
        recordResults();
        Activity lineScreen = Robolectric.buildActivity(LineActivity.class, line).setup().get();
        // Neither screen started an activity, since no installed app takes their intents.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[resume " + Constants.WhatsappNAME + ", failure " + Constants.LineNAME + "]", results.toString());
        // Both screens finish by themselves.
        assertTrue(whatsappScreen.isFinishing());
        assertTrue(lineScreen.isFinishing());
    }

    /** The composer intent the Twitter screen starts (request code 2) from its background task. */
    private static Intent waitForStartedForResult(Activity activity) throws InterruptedException {
        // Up to 400 rounds of idle plus a 10 ms sleep, so roughly four seconds of waiting at most.
        for (int i = 0; i < 400; i++) {
            TestSupport.idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Only request code 2 counts. Each getNextStartedActivityForResult call removes the
            // intent it returns, so intents with other codes are passed over and dropped.
            if (started != null && started.requestCode == 2) {
                return started.intent;
            }
            Thread.sleep(10);
        }
        // Fails the test once the rounds run out.
        throw new AssertionError("nothing started");
    }
}
