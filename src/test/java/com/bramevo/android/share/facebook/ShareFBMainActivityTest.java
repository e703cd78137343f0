/*
 * Drives a link share from start to finish under Robolectric. A plain host activity calls
 * ShareFBUtils.shareToFB, and the test builds ShareFBMainActivity from the intent that call leaves
 * behind. It then checks that the screen opens FacebookActivity with the link in its protocol
 * arguments. Outcomes are fed back through receiveResult in the form the SDK produces them, and a
 * listener on ShareProvider logs each callback as a string so a whole sequence can be compared in
 * one assertion.
 */
package com.bramevo.android.share.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramevo.android.share.CallbackListener;
import com.bramevo.android.share.Constants;
import com.bramevo.android.share.ShareProvider;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A link shared to Facebook (ShareFBUtils.shareToFB, as BluedShareUtil does): Facebook's share
 * dialog gets the link, and its outcome reaches ShareProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFBMainActivityTest {

    /**
     * Callback log filled by recordResults in arrival order. Each entry is the callback kind
     * followed by the platform name, so the list's toString can be matched against one expected
     * string.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // What Android does at install and start: grant the manifest's INTERNET permission and
        // create the SDK's init provider named in the manifest (Robolectric does neither).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /**
     * Hooks the log into the ShareProvider singleton. share calls this before every share, so the
     * second share in the test registers a listener again before its outcome arrives.
     */
    private void recordResults() {
        ShareProvider.getInstance().registerCallback(new CallbackListener() {
            public void onSuccess(String platform) {
                results.add("success " + platform);
            }

            public void onFailure(String platform) {
                results.add("failure " + platform);
            }

            public void onCancel(String platform) {
                results.add("cancel " + platform);
            }

            public void onResume(String platform) {
                results.add("resume " + platform);
            }
        });
    }

    /** Shares the link and returns the share screen with Facebook's dialog open over it. */
    private ActivityController<ShareFBMainActivity> share(String url) {
        recordResults();
        ShareFBBean bean = new ShareFBBean();
        bean.intentMode = ShareFBMainActivity.INTENT_MODE_LINK;
        bean.url = url;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFBUtils.shareToFB(host, bean, null);
        // shareToFB only starts an activity from the host, and Robolectric does not launch it. The
        // test therefore builds ShareFBMainActivity from the intent the host recorded and runs
        // setup, during which the screen opens Facebook's dialog.
        return Robolectric.buildActivity(ShareFBMainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void linkGoesToFacebooksDialogAndItsOutcomeReachesShareProvider() {
        ActivityController<ShareFBMainActivity> screen = share("http://share.example/feed?fid=abc");
        // The dialog is started for a result, so it sits in the started-for-result queue together
        // with the intent that receiveResult must later be given back.
        Intent dialog = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The SDK carries share parameters in the protocol method-args bundle, with the link
        // inside its nested params bundle.
        Bundle args = dialog.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        assertEquals("http://share.example/feed?fid=abc", args.getBundle("params").getString("link"));

        // Facebook posts it; the user comes back to the app.
        shadowOf(screen.get()).receiveResult(dialog, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog, new Bundle(), null));
        // A success result alone does not finish the flow: the pause and resume add the resume
        // callback after success, and the screen is then finishing.
        screen.pause().resume();
        assertEquals("[success " + Constants.FacebookNAME + ", resume " + Constants.FacebookNAME + "]", results.toString());
        assertTrue(screen.get().isFinishing());

        // The user closes Facebook's dialog without posting.
        results.clear();
        // A fresh share screen and dialog. The log was cleared, so it will hold only this outcome.
        screen = share("http://share.example/feed?fid=abc");
        dialog = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // A cancel is a result intent built with FacebookOperationCanceledException. It reaches
        // the listener as cancel with no pause and resume cycle needed.
        shadowOf(screen.get()).receiveResult(dialog, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookOperationCanceledException()));
        assertEquals("[cancel " + Constants.FacebookNAME + "]", results.toString());
    }
}
