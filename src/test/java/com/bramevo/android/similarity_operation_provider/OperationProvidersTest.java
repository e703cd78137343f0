package com.bramevo.android.similarity_operation_provider;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.AboutBluedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        about.findViewById(R.id.ll_version_update).performClick();
        TestSupport.idle();
        assertEquals("Network timeout:(0)", ShadowToast.getTextOfLatestToast());
    }
}
