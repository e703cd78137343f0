/*
 * Supplies AlbumBaseAdapter with the media count, items by position, the selected count and mode,
 * and handlers for preview, selection and deselection.
 */
package com.bramevo.android.foundation.media.contract;

import android.content.Context;

import com.bramevo.android.foundation.media.model.MediaInfo;

public interface IAlbumBaseCallback {
    public Context getContext();

    public MediaInfo getMediaInfo(int position);

    public void openPreview(int position, MediaInfo info);

    public void deselectMedia(MediaInfo info);

    /**
     * A false result refuses the pick; the adapter then leaves isSelected unset.
     */
    public boolean trySelectMedia(MediaInfo info, int position);

    public int getMediaCount();

    public int getSelectedCount();

    public boolean isMultiSelectMode();
}
