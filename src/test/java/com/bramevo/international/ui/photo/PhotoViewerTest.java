/*
 * Exercises the full-screen photo viewer against a backend server whose picture route answers any
 * name with the same small PNG. Each test opens the viewer through BasePhotoFragment.show with
 * picture URLs on that server, then waits until the first page's loading view stops being visible.
 * After that it sends hand-built touch events. A long press opens a sheet whose rows are found by
 * their text, a horizontal swipe moves the page index, and a vertical drag or a tap finishes the
 * activity. currentPage finds the shown page by matching each child fragment's current_position
 * argument to the pager's current item.
 */
package com.bramevo.international.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.similarity.view.photoview.PhotoView;
import com.bramevo.international.R;
import com.bramevo.international.ui.forward.ForwardSelectFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stubserver.BackendServer;

/** Photos full screen (BasePhotoFragment, a page of AlbumDetailFragment each), opened as the feed and group screens open them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be running before a route can be added to it.
        TestSupport.startServer();
        // The picture host: every picture is a 40x30 image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The PNG is encoded once here, and every request for any name is answered with these same
        // bytes, so each page of the viewer shows a 40x30 picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSupport.server.route("GET", "/pics/{name}", request -> BackendServer.Reply.bytes("image/png", png.toByteArray()));
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test begins with a fresh one and its own
        // routes.
        TestSupport.server.stop();
    }

    @Test
    public void aPhotoIsSavedToTheGalleryOrForwardedAndTheNextIsASwipeAway() throws Exception {
        Activity viewer = openViewer("one.png", "two.png");
        TextView index = viewer.findViewById(R.id.photo_index);
        // The index is one-based over the number of URLs: position 0 of two photos reads "1/2".
        assertEquals("1/2", index.getText().toString());
        PhotoView photo = currentPage(viewer).getView().findViewById(R.id.photo_preview);
        // A non-null drawable shows the picture from the server was put into the PhotoView, not
        // just the loading state.
        assertNotNull(photo.getDrawable());

        // Long press: save to the phone.
        longPress(photo);
        item(ShadowDialog.getLatestDialog(), "Save to phone").performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast carries the saved path after the "Saved to " prefix, and the next line cuts
        // that prefix off to get the file.
        assertTrue(toast, toast.startsWith("Saved to "));
        File saved = new File(toast.substring("Saved to ".length()));
        assertTrue(saved.length() > 0);
        // Only the most recent broadcast is checked: saving is expected to end by asking the media
        // scanner to scan the new file, so it shows up in the gallery.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        // Long press: forward it into a chat.
        longPress(photo);
        item(ShadowDialog.getLatestDialog(), "Forward").performClick();
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        // Forwarding starts a hosting activity whose extras name the fragment class to show and
        // hold that fragment's arguments.
        assertEquals(ForwardSelectFragment.class.getName(), forward.getStringExtra("terminal_fragment_class"));
        Bundle args = forward.getBundleExtra("terminal_fragment_args");
        // The forwarded content is the first photo's URL with "!original.png" appended, not the
        // plain URL the viewer was opened with.
        assertEquals(TestSupport.server.getBaseUrl() + "/pics/one.png!original.png", args.getString(ForwardSelectFragment.ARG_CONTENT));

        // A swipe to the left shows the next photo.
        ViewPager pager = viewer.findViewById(R.id.photo_pager);
        // A negative dx is a leftward swipe over 60% of the pager's width. gesture starts it at
        // 80% of the width, so the finger stays inside the view: with a width of 480 it runs from
        // 384 to 96.
        gesture(pager, -pager.getWidth() * 0.6f, 0);
        assertEquals("2/2", index.getText().toString());
    }

    @Test
    public void draggingThePhotoAwayOrTappingItClosesTheViewer() {
        Activity viewer = openViewer("one.png");
        ViewPager pager = viewer.findViewById(R.id.photo_pager);
        // A downward drag over 60% of the pager's height, starting from the horizontal middle.
        gesture(pager, 0, pager.getHeight() * 0.6f);
        // The drag layout settles the photo off the screen, frame by frame.
        View dragLayout = currentPage(viewer).getView().findViewById(R.id.view_drag_layout);
        // Gives the drag layout up to 60 frames of 16 ms each (about 960 ms) to settle.
        // computeScroll is called by hand on every frame, and the loop stops early once the
        // activity is finishing.
        for (int frame = 0; frame < 60 && !viewer.isFinishing(); frame++) {
            dragLayout.computeScroll();
            TestSupport.idleFor(16);
        }
        assertTrue(viewer.isFinishing());

        // A second viewer is opened, so the tap is tested on a page that hasn't been dragged.
        viewer = openViewer("one.png");
        pager = viewer.findViewById(R.id.photo_pager);
        // A gesture with no movement is a tap. The test then waits 500 ms before expecting the
        // viewer to be finishing.
        gesture(pager, 0, 0);
        TestSupport.idleFor(500);
        assertTrue(viewer.isFinishing());
    }

    /** Opens the photos as the feed opens a post's pictures, once the first has loaded. */
    private static Activity openViewer(String... names) {
        // Each name becomes a URL under /pics/ on the running server, which the route in setUp
        // answers.
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = TestSupport.server.getBaseUrl() + "/pics/" + names[i];
        }
        BasePhotoFragment.show(RuntimeEnvironment.getApplication(), urls, 0, 2, new LoadOptions());
        Activity viewer;
        try {
            // Returns the activity that the show call started.
            viewer = TestSupport.followStartedActivities(null);
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so the tests that call this need
            // no throws clause for them.
            throw new AssertionError(e);
        }
        View loading = currentPage(viewer).getView().findViewById(R.id.loading_view);
        // Polls up to 300 times, sleeping 10 ms and idling each time, and stops as soon as the
        // loading view is no longer VISIBLE. If the picture never loads the loop simply ends, and
        // the later drawable or index assertions fail instead.
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            SystemClock.sleep(10);
            TestSupport.idle();
        }
        TestSupport.idleFor(50);
        return viewer;
    }

    private static Fragment currentPage(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.photo_pager);
        // Child fragments of the hosting page are matched by their current_position argument. If
        // none matches the pager's current item, an AssertionError names the missing page.
        for (Fragment page : TestSupport.page(viewer).getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("current_position") == pager.getCurrentItem()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void longPress(View view) {
        // The down and up events share one downTime, so the view sees a single press held for a
        // full second, longer than the platform's long-press timeout.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestSupport.idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /** A finger moving by (dx, dy) over the view; (0, 0) is a tap. */
    private static void gesture(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        // For leftward swipes the finger starts at 80% of the width so there is room to move left;
        // otherwise it starts in the middle. The vertical start is a quarter of the height.
        float x = view.getWidth() * (dx < 0 ? 0.8f : 0.5f);
        float y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms apart, each covering a fifth of (dx, dy). For dx = -288 each step
        // moves 57.6 px left, and the up event comes 120 ms after the down at the full offset.
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x + dx * step / 5f, y + dy * step / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        TestSupport.idleFor(50);
    }

    private static View item(Dialog sheet, String text) {
        // Expects the dialog's content view to hold one ViewGroup whose children are all
        // TextViews. Rows are compared by exact text, and an AssertionError names the text when no
        // row matches.
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text);
    }
}
