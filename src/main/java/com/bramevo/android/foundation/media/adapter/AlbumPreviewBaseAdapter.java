/*
 * Pages through the media list for preview, one fragment per item, with count and items taken from
 * an IAlbumPreviewBaseCallback. Video items get a fragment built by the callback; other media get
 * a PhotoDetailFragment showing the item's image path.
 */
package com.bramevo.android.foundation.media.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bramevo.android.foundation.media.contract.IAlbumPreviewBaseCallback;
import com.bramevo.android.foundation.media.fragment.PhotoDetailFragment;
import com.bramevo.android.foundation.media.model.MediaInfo;
import com.bramevo.android.foundation.media.present.AlbumPreviewBasePresenter;

public class AlbumPreviewBaseAdapter extends FragmentStatePagerAdapter {
    private IAlbumPreviewBaseCallback callback;

    /**
     * Passes a null fragment manager and leaves the callback unset.
     */
    protected AlbumPreviewBaseAdapter() {
        super(null);
    }

    public AlbumPreviewBaseAdapter(FragmentManager fragmentManager, IAlbumPreviewBaseCallback callback) {
        super(fragmentManager);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // Read from the callback on each call, so the pager sees changes only after it is
        // notified.
        return callback.getMediaCount();
    }

    @Override
    public Fragment getItem(final int position) {
        final MediaInfo info = callback.getMediaInfo(position);
        String url = null;
        if (info != null) {
            url = info.imagePath;
        }
        Fragment fragment;
        if (info.media_type == AlbumPreviewBasePresenter.getVideoMediaType()) //MEDIA_VIDEO
        {
            // Passes the image path as url, the file path and size, a start time of 0 and only
            // isVideo set to true.
            fragment = callback.createPreviewFragment(url, info.path, info.width, info.height, 0L, false, false, false, true, false);
        } else {
            fragment = PhotoDetailFragment.newInstance(url, null, false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int pos, Object object) {
        // The base class removes the fragment and keeps its saved state for when the page comes
        // back.
        super.destroyItem(viewGroup, pos, object);
    }
}
