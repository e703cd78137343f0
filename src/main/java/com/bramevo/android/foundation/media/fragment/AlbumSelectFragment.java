package com.bramevo.android.foundation.media.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Bundle;

import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.activity.ShowAlbumActivity;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;
import com.bramevo.android.foundation.media.model.MediaInfo;
import com.bramevo.android.foundation.media.present.AlbumBasePresenter;

/**
 * The album picker shown in ShowAlbumActivity: photos are picked in the grid (one, or up to the
 * given count), a photo or a video from its full-screen preview. The caller gets RESULT_OK with
 * an AlbumSelectInfo under AlbumBasePresenter.KEY_SELECT_INFO, or RESULT_CANCELED.
 */
public class AlbumSelectFragment extends AlbumBaseFragment {
    private static final String KEY_MAX_SELECT_COUNT = "max_select_count";

    private int maxSelectCount;
    private int currentIndex;

    public static void startForResult(Fragment from, int maxSelectCount, int requestCode) {
        Bundle args = new Bundle();
        args.putInt(KEY_MAX_SELECT_COUNT, maxSelectCount);
        new TerminalActivity.WrapIntent(from.getActivity(), AlbumSelectFragment.class, args, ShowAlbumActivity.class)
                .startForResult(requestCode, from);
    }

    @Override
    public void initViews() {
        maxSelectCount = getArguments() != null ? getArguments().getInt(KEY_MAX_SELECT_COUNT, 1) : 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /** The preview's choice is the picker's answer. */
    @Override
    public boolean handleActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == AlbumBasePresenter.REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            presenter.finishSelect(data);
            return true;
        }
        return false;
    }

    @Override
    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /** The grid picks photos only; a video is chosen from its preview. */
    @Override
    public boolean onMediaSelected(int position, MediaInfo info) {
        if (info.media_type == AlbumBasePresenter.getVideoMediaType()) {
            return false;
        }
        currentIndex = position;
        return true;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean onAlbumSelected(AlbumSelectInfo info) {
        if (info.getMediaCount() == 0) {
            showTips(true, getString(R.string.album_choose_first));
            return false;
        }
        return true;
    }

    /** Videos of every length are shown. */
    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public long getEndTime() {
        return Long.MAX_VALUE;
    }
}
