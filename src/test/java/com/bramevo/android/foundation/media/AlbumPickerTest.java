package com.bramevo.android.foundation.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.foundation.media.activity.ShowAlbumActivity;
import com.bramevo.android.foundation.media.fragment.AlbumSelectFragment;
import com.bramevo.android.foundation.media.fragment.VideoDetailFragment;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;
import com.bramevo.android.foundation.media.model.MediaInfo;
import com.bramevo.android.foundation.media.present.AlbumBasePresenter;
import com.bramevo.android.foundation.media.view.PLTextureVideoViewINT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album picker (ShowAlbumActivity + AlbumSelectFragment) on the device's media, which Robolectric's content resolver stands in for. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

    /** The screen that opens the picker and gets its answer. */
    public static class HostFragment extends BaseFragment {
        /**
         * Stays false until the picker's result is handed back; result stays null when the picker
         * set no data.
         */
        boolean answered;
        int resultCode;
        Intent result;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty layout is enough: the fragment only has to exist so the picker has a caller
            // to answer.
            return new FrameLayout(getActivity());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            answered = true;
            this.resultCode = resultCode;
            this.result = data;
        }
    }

    /**
     * Set by openPicker; handBack reads the answer it received.
     */
    private HostFragment host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.server.stop();
    }

    @Test
    public void multiSelectPicksPhotosOfAFolderAndHandsThemBack() {
        deviceHas(photo(1, "/sdcard/DCIM/Camera/a.jpg"), photo(2, "/sdcard/Download/b.jpg"),
                photo(3, "/sdcard/Download/c.jpg"), photo(4, "/sdcard/Download/d.jpg"));
        Activity picker = openPicker(2);
        TextView title = picker.findViewById(R.id.album_title_view);
        assertEquals("All photos and videos", title.getText().toString());
        // Four rows and no folder chosen yet, so all four show.
        assertEquals(4, grid(picker).getAdapter().getItemCount());
        assertEquals("Tap the circle to pick a photo, tap a picture to see it full screen.", tips(picker));

        // The folder popup lists all media and each folder; choosing one shows its media.
        title.performClick();
        TestSupport.idleFor(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The folder list is taken as the second child of the popup's content view.
        ListView folders = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        assertEquals(Arrays.asList("All photos and videos", "Camera", "Download"), TestSupport.visibleTexts(folders));
        // Rows are all media (0), Camera (1) and Download (2), so this chooses Download.
        folders.getChildAt(2).performClick();
        TestSupport.idleFor(500);
        assertFalse(popup.isShowing());
        assertEquals("Download", title.getText().toString());
        // Download holds b, c and d, hence three cells.
        assertEquals(3, grid(picker).getAdapter().getItemCount());

        // Up to two photos: the third is refused with a tip.
        mark(picker, 0).performClick();
        mark(picker, 1).performClick();
        mark(picker, 2).performClick();
        TestSupport.idleFor(50);
        assertTrue(mark(picker, 1).isSelected());
        assertFalse(mark(picker, 2).isSelected());
        assertEquals("You can pick up to 2 photos.", tips(picker));

        TextView done = picker.findViewById(R.id.album_done_view);
        assertEquals("Done (2)", done.getText().toString());
        done.performClick();
        // b and c come back in the order they were picked.
        assertEquals(Arrays.asList("/sdcard/Download/b.jpg", "/sdcard/Download/c.jpg"), handBack(picker));
    }

    @Test
    public void singleSelectKeepsOnePhotoAndCancelHandsNothingBack() {
        deviceHas(photo(1, "/sdcard/DCIM/a.jpg"), photo(2, "/sdcard/DCIM/b.jpg"), video(3, "/sdcard/DCIM/v.mp4", 5_000_000L));
        Activity picker = openPicker(1);

        // With a limit of one, picking b takes the choice off a.
        mark(picker, 0).performClick();
        mark(picker, 1).performClick();
        TestSupport.idleFor(50);
        assertFalse(mark(picker, 0).isSelected());
        assertTrue(mark(picker, 1).isSelected());
        // A video has no select mark; with a photo chosen it is dimmed.
        View videoCell = cell(picker, 2);
        assertEquals(View.GONE, videoCell.findViewById(R.id.vr_select_view).getVisibility());
        assertEquals(0.5f, videoCell.findViewById(R.id.vr_select_item_v).getAlpha(), 0.01f);

        picker.findViewById(R.id.album_cancel_view).performClick();
        assertTrue(picker.isFinishing());
        // Cancel sets no data, so handBack gives null, yet the host is still answered, with
        // RESULT_CANCELED.
        assertNull(handBack(picker));
        assertEquals(Activity.RESULT_CANCELED, host.resultCode);
    }

    @Test
    public void aVideoIsChosenFromItsPreview() {
        deviceHas(photo(1, "/sdcard/DCIM/a.jpg"), video(2, "/sdcard/DCIM/v.mp4", 5_000_000L));
        Activity picker = openPicker(9);

        // The preview plays the video; dragging it down closes the preview, with no answer.
        cell(picker, 1).findViewById(R.id.vr_header_view).performClick();
        Activity preview = open(picker);
        // The video is the second of the folder's two items, hence "2/2".
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.album_preview_index)).getText().toString());
        View page = visiblePage(preview).getView();
        assertTrue(((PLTextureVideoViewINT) page.findViewById(R.id.video_view)).isPlaying());
        // A 300-pixel drag down the pager closes the preview without a choice.
        drag((ViewPager) preview.findViewById(R.id.album_preview_pager), 300);
        assertTrue(preview.isFinishing());
        // The preview's result must reach the picker, which stays open because nothing was chosen.
        TestSupport.returnResult(picker, preview);
        assertFalse(picker.isFinishing());

        // Choose in the preview answers the picker's caller with the video.
        cell(picker, 1).findViewById(R.id.vr_header_view).performClick();
        preview = open(picker);
        preview.findViewById(R.id.album_preview_choose).performClick();
        assertTrue(preview.isFinishing());
        TestSupport.returnResult(picker, preview);
        assertEquals(Arrays.asList("/sdcard/DCIM/v.mp4"), handBack(picker));
    }

    @Test
    public void noMediaOnTheDeviceShowsATipAndNothingCanBeDone() {
        // No rows: every query returns an empty cursor.
        deviceHas();
        Activity picker = openPicker(9);
        assertEquals(0, grid(picker).getAdapter().getItemCount());
        assertEquals("There are no photos or videos on this device.", tips(picker));

        // Done with nothing chosen leaves the picker open and shows a tip instead.
        picker.findViewById(R.id.album_done_view).performClick();
        assertFalse(picker.isFinishing());
        assertEquals("Pick a photo first.", tips(picker));
        // The banner goes after about five seconds.
        TestSupport.idleFor(7000);
        assertEquals(View.GONE, picker.findViewById(R.id.album_tips_view).getVisibility());
    }

    private static Object[] photo(long id, String path) {
        // Values follow the column order in DeviceMedia.query: id, path, media type, title, size,
        // duration, width, height; a photo has duration 0 and is 100 by 100.
        return new Object[]{id, path, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "photo" + id, 100_000L, 0L, 100, 100};
    }

    private static Object[] video(long id, String path, long size) {
        // A video lasts 12000 and is 320 by 240, with the size given by the caller.
        return new Object[]{id, path, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video" + id, size, 12_000L, 320, 240};
    }

    /** The device's media store, with these rows. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; deviceHas sets it before
         * registering.
         */
        static Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets every row, whatever uri, projection, selection or order is asked
            // for, so any split into folders the picker shows comes from the _data paths.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "media_type", "title", "_size", "duration", "width", "height"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used; the other operations do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void deviceHas(Object[]... rows) {
        DeviceMedia.rows = rows;
        // Registered under MediaStore.AUTHORITY so the app's media store queries reach
        // DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Opens the picker from a screen as the app does, and waits until the device's media is shown. */
    private Activity openPicker(int maxSelectCount) {
        host = TestSupport.showFragment(HostFragment.class, null);
        // Request code 7; the start is only recorded on the host's activity until open builds it.
        AlbumSelectFragment.startForResult(host, maxSelectCount, 7);
        Activity picker = open(host.getActivity());
        // Waits at most 200 rounds of 10 ms plus idling for the loading view to go; it does not
        // fail if it never goes, so the asserts that follow catch that.
        for (int i = 0; i < 200 && picker.findViewById(R.id.album_loading_view).getVisibility() == View.VISIBLE; i++) {
            SystemClock.sleep(10);
            TestSupport.idle();
        }
        TestSupport.idleFor(50);
        return picker;
    }

    /** The album screen from started for a result, built. */
    private static Activity open(Activity from) {
        // openForResult remembers the request this screen answers, which returnResult needs later.
        Activity activity = TestSupport.openForResult(from);
        assertEquals(ShowAlbumActivity.class, activity.getClass());
        TestSupport.idleFor(50);
        return activity;
    }

    /** The picker's answer as its caller gets it: the chosen paths, or null. */
    private List<String> handBack(Activity picker) {
        // The result is read from the finished picker's shadow, so it must have finished.
        assertTrue(picker.isFinishing());
        TestSupport.returnResult(host.getActivity(), picker);
        assertTrue(host.answered);
        if (host.result == null) {
            return null;
        }
        assertEquals(Activity.RESULT_OK, host.resultCode);
        List<String> paths = new ArrayList<>();
        // The paths come from the AlbumSelectInfo extra, in its list order.
        for (MediaInfo info : ((AlbumSelectInfo) host.result.getSerializableExtra(AlbumBasePresenter.KEY_SELECT_INFO)).getMediaList()) {
            paths.add(info.path);
        }
        return paths;
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.album_grid_view);
    }

    private static View cell(Activity picker, int position) {
        // Idling first lets the grid lay out; a position without a bound holder would give null
        // here and throw.
        TestSupport.idleFor(20);
        return grid(picker).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View mark(Activity picker, int position) {
        return cell(picker, position).findViewById(R.id.vr_select_view);
    }

    private static String tips(Activity picker) {
        TextView tips = picker.findViewById(R.id.album_tips_view);
        // The tip banner must be showing; a hidden banner fails the test rather than returning
        // stale text.
        assertEquals(View.VISIBLE, tips.getVisibility());
        return tips.getText().toString();
    }

    private static Fragment visiblePage(Activity preview) {
        for (Fragment page : TestSupport.page(preview).getChildFragmentManager().getFragments()) {
            // The pager keeps more than one page; the shown one is the video page with the
            // user-visible hint set.
            if (page instanceof VideoDetailFragment && page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no video page shown");
    }

    /** A finger dragging down by dy over the view. */
    private static void drag(View view, int dy) {
        // For dy = 300 the finger goes down at a third of the height, moves in five steps of 60
        // pixels, 20 ms apart, and lifts at 120 ms, 300 pixels lower.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        TestSupport.idleFor(50);
    }
}
