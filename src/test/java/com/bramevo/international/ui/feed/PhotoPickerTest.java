/*
 * Robolectric tests of choosing, removing and cropping photos for a post, each run against a local
 * test server with "Me" signed in and CAMERA granted. The first test chains three screens started
 * for results (post screen, picker, camera screen) and then replays each result in reverse order,
 * innermost first, before it taps the photo to remove it. The second test writes a PNG into the
 * cache, opens the crop screen on it and checks the paths it returns.
 */
package com.bramevo.international.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.ClipPhotoFragment;
import com.bramevo.international.ui.feed.fragment.NewsFeedPostFragment;
import com.bramevo.international.ui.feed.fragment.PhotoRemoveFragment;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Picking photos for a post (PhotoSelectFragment, TakePhotoFragment, PhotoRemoveFragment) and cropping (ClipPhotoFragment). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    @Before
    public void setUp() throws Exception {
        // The server starts before sign-in, which goes through it, and CAMERA is granted to the
        // application shadow before any screen opens.
        TestSupport.startServer();
        new FeedTestUsers("Me").signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stops the server this test's setUp started, so the next test begins with its own.
        TestSupport.server.stop();
    }

    @Test
    public void aPhotoAddedToThePostCanBeRemovedAgain() throws Exception {
        // The controller is kept, not just the activity, so refresh can pause and resume the post
        // screen later.
        ActivityController<TerminalActivity> post = FeedScreens.openScreen(NewsFeedPostFragment.class, null);
        Activity postScreen = post.get();
        GridView photos = (GridView) postScreen.findViewById(R.id.grid_view);
        FeedScreens.texts(photos);

        // The "add" cell opens the picker for the post (mode 5); its camera cell takes a photo.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // Robolectric records the intent the post screen started for a result but does not launch
        // it, so the test checks the fragment class it names and opens it itself.
        Intent pickerIntent = TestSupport.startedForResult(postScreen).intent;
        assertEquals(PhotoSelectFragment.class.getName(), pickerIntent.getStringExtra("terminal_fragment_class"));
        Activity picker = TestSupport.open(pickerIntent);
        GridView grid = FeedScreens.pickerGrid(picker);
        // The picker's first grid cell holds the take-photo view.
        grid.getChildAt(0).findViewById(R.id.take_photo_view).performClick();
        Activity camera = TestSupport.openForResult(picker);
        // The camera screen starts its own capture request, and no camera app answers it. A 20×20
        // image is written to its EXTRA_OUTPUT Uri so a file exists when the result comes back.
        Intent shot = TestSupport.startedForResult(camera).intent;
        FeedScreens.writePhoto((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 20, 20);
        // Results go back innermost first: the capture result finishes the camera screen, then the
        // picker gets the camera screen's own starting intent and finishes too.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        shadowOf(picker).receiveResult(pickerIntentOf(camera), Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        // Back on the post: the photo and the add cell.
        shadowOf(postScreen).receiveResult(pickerIntent, Activity.RESULT_OK, null);
        refresh(post);
        assertEquals(2, photos.getAdapter().getCount());

        // Tapping the photo shows it with a Delete button, which takes it out of the post.
        FeedScreens.texts(photos);
        // The photo is now at position 0, ahead of the add cell.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Activity remove = TestSupport.followStartedActivities(postScreen);
        assertTrue(TestSupport.page(remove) instanceof PhotoRemoveFragment);
        TestSupport.tap(remove.getWindow().getDecorView(), "Delete");
        assertTrue(remove.isFinishing());
        refresh(post);
        // One cell is left, the add cell alone, and the SelectPhotoManager singleton is empty too,
        // so removal clears both the grid and the shared selection.
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(0, SelectPhotoManager.getInstance().getSize());
    }

    @Test
    public void aCroppedPhotoIsReturnedAsANewFile() throws Exception {
        // The source image is a 300×200 PNG in the image cache. PNG is lossless, so the quality
        // value 100 changes nothing.
        File original = new File(RecyclingUtils.getCacheFilePath("photo"));
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(original)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle args = new Bundle();
        args.putString("photo_path", original.getAbsolutePath());
        args.putInt("select_photo", 1);
        Activity clip = FeedScreens.open(ClipPhotoFragment.class, args);

        // Done crops the image and sets the screen's result; the result is read straight from the
        // shadow without finishing the screen.
        clip.findViewById(R.id.done_view).performClick();

        Intent result = shadowOf(clip).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The result keeps the original path and names a second, non-empty file that differs from
        // it. Decoding that file to a non-null Bitmap shows it holds a readable image.
        assertEquals(original.getAbsolutePath(), result.getStringExtra("original_photo_path"));
        File cropped = new File(result.getStringExtra("photo_path"));
        assertTrue(cropped.length() > 0 && !cropped.equals(original));
        assertTrue(BitmapFactory.decodeFile(cropped.getPath()) != null);
    }

    /** The picker's request that the camera screen answered (the picker started it for a result). */
    private static Intent pickerIntentOf(Activity camera) {
        // Robolectric stores the intent each opened activity was started with, which matches the
        // request the picker recorded.
        return camera.getIntent();
    }

    /** The post screen coming back to the front. */
    private static void refresh(ActivityController<TerminalActivity> post) {
        // Pausing and then resuming makes the post screen run its resume path again, and idle
        // drains the main looper so the grid is up to date before counts are read.
        post.pause().resume();
        TestSupport.idle();
    }
}
