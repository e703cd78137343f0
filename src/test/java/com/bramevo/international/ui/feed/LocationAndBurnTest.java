/*
 * Robolectric tests of choosing a post's place (LocationFragment with LocationSearchFragment) and
 * of the burn-after-reading photo screen (ShowPhotoDestroyFragment). Each test starts the backend
 * server, signs in "Me" and grants both location permissions. Google's places service can't be
 * reached from the tests, so the place screens are checked for their retry and no-result states,
 * and for the post keeping no place. The burn screens are opened with burnArgs and driven by
 * touches on the root layout, then read through the finishing activity's result.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.SearchEditText;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.LocationFragment;
import com.bramevo.international.ui.feed.fragment.LocationSearchFragment;
import com.bramevo.international.ui.feed.fragment.NewsFeedPostFragment;
import com.bramevo.international.ui.feed.fragment.ShowPhotoDestroyFragment;
import com.bramevo.international.ui.feed.manager.LocationManager;
import com.bramevo.international.ui.msg.model.PositionPOIModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The place of a post (LocationFragment, LocationSearchFragment; Google's places service can't be
 * reached here) and the burn-after-reading photo (ShowPhotoDestroyFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndBurnTest {

    /**
     * The signed-in user, whose session uploads the burn photo.
     */
    private FeedTestUsers me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        me = new FeedTestUsers("Me").signIn();
        // Both location permissions are granted up front, so each place test starts with the app
        // already allowed to locate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.server.stop();
    }

    @Test
    public void withoutThePlacesServiceThePlacePickerOffersRetrySearchFindsNothingAndNoPlaceIsKept() throws Exception {
        Activity postScreen = FeedScreens.open(NewsFeedPostFragment.class, null);
        postScreen.findViewById(R.id.ll_location).performClick();
        // The location row starts the picker for a result; the picker's fragment class travels in
        // the terminal_fragment_class extra.
        Intent pick = TestSupport.startedForResult(postScreen).intent;
        assertEquals(LocationFragment.class.getName(), pick.getStringExtra("terminal_fragment_class"));
        Activity places = TestSupport.open(pick);

        // The nearby-places request fails, so the retry view shows and the searching view is
        // hidden.
        assertEquals(View.VISIBLE, places.findViewById(R.id.reload).getVisibility());
        assertEquals(View.GONE, places.findViewById(R.id.seaching_lay).getVisibility());

        places.findViewById(R.id.rl_search).performClick();
        // The search row opens the search screen for a result from the place picker.
        Activity search = TestSupport.openForResult(places);
        assertEquals(LocationSearchFragment.class.getName(), search.getIntent().getStringExtra("terminal_fragment_class"));
        ((SearchEditText) search.findViewById(R.id.search_edt)).setText("cafe");
        ((LocationSearchFragment) TestSupport.page(search)).onSearch("cafe");
        TestSupport.idle();
        // The search for "cafe" can't reach the places service, so the no-result view shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_result).getVisibility());

        // "Don't show" closes the picker; the post screen then gets RESULT_OK with no data and its
        // place text stays empty.
        places.findViewById(R.id.tv_do_not_show).performClick();
        assertTrue(places.isFinishing());
        shadowOf(postScreen).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("", ((TextView) postScreen.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void withTheCurrentPlaceKnownThePlacePickerStillAsksForNearbyPlaces() throws Exception {
        PositionPOIModel here = new PositionPOIModel();
        here.name = here.city = "Lisbon";
        // A known current position doesn't stop the picker from asking for nearby places.
        LocationManager.getInstance().setCurrentPosition(here);
        Activity places = FeedScreens.open(LocationFragment.class, null);

        // The request fails here, so the spinner gives way to retry.
        assertEquals(View.VISIBLE, places.findViewById(R.id.reload).getVisibility());
        assertEquals(View.GONE, places.findViewById(R.id.seaching_lay).getVisibility());
    }

    @Test
    public void aBurnPhotoShowsWhileHeldAndThenReportsItBurned() throws Exception {
        // A 60 x 60 picture is uploaded through the server under Me's session, and the screen is
        // opened on it with burn position 3.
        Activity screen = FeedScreens.open(ShowPhotoDestroyFragment.class, burnArgs(me.uploadPhoto(60, 60), 3));
        // The image threads are not among the pools idle() waits for.
        TestSupport.waitFor(() -> screen.findViewById(R.id.first_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_text).getVisibility());
        View root = screen.findViewById(R.id.root_layout);

        // Holding a finger down shows the photo, and the screen stays open while it is held.
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_layout).getVisibility());
        assertFalse(screen.isFinishing());
        // Lifting the finger burns the photo: the screen finishes and reports success.
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The position passed in (3) comes back in the result; the -1 default makes a missing
        // extra fail the check.
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("msg_burn_position", -1));
    }

    @Test
    public void aBurnPhotoThatDoesNotLoadClosesUnburned() throws Exception {
        // The address points at a file no upload in this test produced, so loading it fails.
        Activity screen = FeedScreens.open(ShowPhotoDestroyFragment.class,
                burnArgs(TestSupport.server.getBaseUrl() + "/blued/qiniu/files/missing.jpg", 3));
        // Just over one second of idle time is allowed for the failed load to be handled.
        TestSupport.idleFor(1100);

        assertTrue(ShadowToast.showedToast("Network timeout"));
        assertTrue(screen.isFinishing());
        // A photo that never showed is reported cancelled, not burned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** The arguments ShowPhotoDestroyFragment.launch gives. */
    private static Bundle burnArgs(String photo, int position) {
        // The photo's address and the message position are the two arguments the screen reads.
        Bundle args = new Bundle();
        args.putString("photo_path", photo);
        args.putInt("msg_burn_position", position);
        return args;
    }

    private static MotionEvent touch(int action) {
        // Down and event time are both now, at (10, 10) inside the root layout, with no meta
        // state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
