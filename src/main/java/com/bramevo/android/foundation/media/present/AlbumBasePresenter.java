package com.bramevo.android.foundation.media.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.contract.IAlbumBaseCallback;
import com.bramevo.android.foundation.media.contract.IAlbumBaseView;
import com.bramevo.android.foundation.media.fragment.AlbumPreviewFragment;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;
import com.bramevo.android.foundation.media.model.GroupImageInfo;
import com.bramevo.android.foundation.media.model.MediaInfo;
import com.bramevo.android.foundation.media.utils.ThreadPoolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album picker's logic: reads the device's photos and videos (MediaStore), groups them by
 * folder, keeps the selection and hands the choice back to the screen that opened the picker.
 * The folders and the shown folder's media are static, so the preview screen reads the same list.
 */
public class AlbumBasePresenter implements IAlbumBaseCallback {
    /** The result extra: an AlbumSelectInfo with the chosen media. */
    public static final String KEY_SELECT_INFO = "album_select_info";
    public static final int REQUEST_PREVIEW = 1;

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.SIZE, "duration", MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT};

    private static final List<GroupImageInfo> groups = new ArrayList<>();
    private static List<MediaInfo> currentMedia = new ArrayList<>();
    private static String currentGroupName;

    private final IAlbumBaseView view;
    private final AlbumSelectInfo selectInfo = new AlbumSelectInfo();

    public AlbumBasePresenter(IAlbumBaseView view) {
        this.view = view;
    }

    public static int getVideoMediaType() {
        return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    public static int getGroupCount() {
        return groups.size();
    }

    public static GroupImageInfo getGroupInfo(int index) {
        return groups.get(index);
    }

    public static List<MediaInfo> getGroupMedia(String folderName) {
        for (GroupImageInfo group : groups) {
            if (group.getFolderName().equals(folderName)) {
                return group.getMediaList();
            }
        }
        return new ArrayList<>();
    }

    /** Shows the media of another folder in the grid (and the preview). */
    public static void switchGroup(String folderName, List<MediaInfo> media) {
        currentGroupName = folderName;
        currentMedia = media;
    }

    public static String getCurrentGroupName() {
        return currentGroupName;
    }

    static List<MediaInfo> getCurrentMedia() {
        return currentMedia;
    }

    /** Reads the device's media off the main thread, then shows the first folder (all media). */
    public void loadMedia() {
        view.setRefreshing(true);
        final Context context = view.getContext();
        final String allName = context.getString(R.string.album_all_media);
        ThreadPoolHelper.getInstance().executePrimary(new Runnable() {
            @Override
            public void run() {
                final List<GroupImageInfo> loaded = buildGroups(queryMedia(context), allName);
                view.getBaseFragment().postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        groups.clear();
                        groups.addAll(loaded);
                        switchGroup(allName, getGroupMedia(allName));
                        view.setRefreshing(false);
                        if (currentMedia.isEmpty()) {
                            view.showTips(true, view.getContext().getString(R.string.album_no_media));
                        }
                        view.updateDataView();
                    }
                });
            }
        });
    }

    /** The photos and videos, newest first; videos only within the view's length bounds. */
    private List<MediaInfo> queryMedia(Context context) {
        List<MediaInfo> media = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(getVideoMediaType())},
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return media;
        }
        try {
            while (cursor.moveToNext()) {
                MediaInfo info = new MediaInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                info.path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // A video's preview picture is a frame of the video itself.
                info.imagePath = info.path;
                info.media_type = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                info.title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                info.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                info.videoTime = cursor.getLong(cursor.getColumnIndex("duration"));
                info.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
                info.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
                if (info.media_type == getVideoMediaType()
                        && (info.videoTime < view.getStartTime() || info.videoTime > view.getEndTime())) {
                    continue;
                }
                media.add(info);
            }
        } finally {
            cursor.close();
        }
        return media;
    }

    /** First a folder of all media, then one per folder in the order of their newest item. */
    private static List<GroupImageInfo> buildGroups(List<MediaInfo> media, String allName) {
        List<GroupImageInfo> result = new ArrayList<>();
        // With no media there is no folder (nor a cover) to show.
        if (media.isEmpty()) {
            return result;
        }
        GroupImageInfo all = new GroupImageInfo(allName, getVideoMediaType());
        all.getMediaList().addAll(media);
        result.add(all);
        Map<String, GroupImageInfo> folders = new LinkedHashMap<>();
        for (MediaInfo info : media) {
            File folder = new File(info.path).getParentFile();
            String name = folder != null ? folder.getName() : "";
            GroupImageInfo group = folders.get(name);
            if (group == null) {
                group = new GroupImageInfo(name, getVideoMediaType());
                folders.put(name, group);
            }
            group.getMediaList().add(info);
        }
        result.addAll(folders.values());
        return result;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public MediaInfo getMediaInfo(int position) {
        return currentMedia.get(position);
    }

    @Override
    public int getMediaCount() {
        return currentMedia.size();
    }

    @Override
    public int getSelectedCount() {
        return selectInfo.getMediaCount();
    }

    @Override
    public boolean isMultiSelectMode() {
        return view.getMaxSelectCount() > 1;
    }

    /** Shows the folder's media full screen from this one. */
    @Override
    public void openPreview(int position, MediaInfo info) {
        AlbumPreviewFragment.startForResult(view.getBaseFragment(), position, REQUEST_PREVIEW);
    }

    @Override
    public void deselectMedia(MediaInfo info) {
        selectInfo.removeMedia(info);
        view.updateDataView();
    }

    /**
     * In multi-select the count is capped; in single select the new item replaces the old one.
     * The view may still refuse the item.
     */
    @Override
    public boolean trySelectMedia(MediaInfo info, int position) {
        if (isMultiSelectMode()) {
            if (selectInfo.getMediaCount() >= view.getMaxSelectCount()) {
                view.showTips(true, view.getContext().getString(R.string.album_max_select, view.getMaxSelectCount()));
                return false;
            }
        }
        if (!view.onMediaSelected(position, info)) {
            return false;
        }
        if (!isMultiSelectMode()) {
            for (MediaInfo selected : selectInfo.getMediaList()) {
                selected.isSelected = false;
            }
            selectInfo.clearMediaList();
        }
        selectInfo.addMedia(info);
        selectInfo.setPosition(position);
        view.updateDataView();
        return true;
    }

    /**
     * Hands the choice back to the screen that opened the picker and closes it: data is the
     * preview's choice, or null for the selection made in the grid.
     */
    public void finishSelect(Intent data) {
        if (data == null) {
            data = new Intent();
            data.putExtra(KEY_SELECT_INFO, selectInfo);
        }
        if (!view.onAlbumSelected((AlbumSelectInfo) data.getSerializableExtra(KEY_SELECT_INFO))) {
            return;
        }
        Activity activity = view.getActivity();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /** Drops the selection; the caller gets no choice. */
    public void cancelSelect() {
        for (MediaInfo selected : selectInfo.getMediaList()) {
            selected.isSelected = false;
        }
        selectInfo.reset();
        view.getActivity().setResult(Activity.RESULT_CANCELED);
    }
}
