/*
 * Checks behaviour the app supplies to shared code through its registered providers, driven
 * through real screens under Robolectric. One test makes a request fail with no response and reads
 * the fallback toast text. The other shows a TopPopToast on a page, tears that page down, and
 * checks that recreating another instance of the same page does not bring the toast back.
 */
package com.bramevo.android.similarity_operation_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.TopPopToast;
import com.bramevo.international.ui.setting.fragment.AboutBluedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The providers the app registers with the shared code at start. (The page router is in use in
 * PushedLinkTest and WebViewShowInfoFragmentTest, the user's token in every signed-in request.)
 */
@RunWith(RobolectricTestRunner.class)
public class OperationProvidersTest {

    @Test
    public void aFailedRequestWithoutATextOfItsOwnShowsTheStringProvidersText() throws Exception {
        // The server is gone: the version check gets no answer at all (status 0).
        TestSupport.startServer().stop();
        View about = TestSupport.showFragment(AboutBluedFragment.class, null).getView();
        // The click sends the version-check request. idle lets its failure be handled on the main
        // looper before the toast is read.
        about.findViewById(R.id.ll_version_update).performClick();
        TestSupport.idle();
        // The fallback text puts the status in parentheses, here 0 because no response arrived.
        assertEquals("Network timeout:(0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopToastOnAClosedPageIsNotShownAgainWhenAnotherPageIsRecreated() {
        // The same intent builds both activities, so the second one is a new instance of the page
        // that was closed.
        Intent about = TerminalActivity.buildIntent(RuntimeEnvironment.getApplication(), AboutBluedFragment.class, null).getIntent();
        ActivityController<TerminalActivity> closed = Robolectric.buildActivity(TerminalActivity.class, about).setup();
        // A duration of 0 and an empty action are enough, because the test only looks for the
        // toast's text view in the window.
        TopPopToast.show(closed.get(), "Ann is live", 0, () -> { });
        assertNotNull(TestSupport.find(closed.get().getWindow().getDecorView(), TextView.class, "Ann is live"));
        closed.get().finish();
        // The lifecycle runs all the way to destroy so the first page is fully gone before the
        // next one is built.
        closed.pause().stop().destroy();

        ActivityController<TerminalActivity> turned = Robolectric.buildActivity(TerminalActivity.class, about).setup();
        // recreate destroys and rebuilds the activity, which is the moment a toast kept for an
        // earlier page could be attached again.
        turned.recreate();
        assertNull(TestSupport.find(turned.get().getWindow().getDecorView(), TextView.class, "Ann is live"));
    }
}
