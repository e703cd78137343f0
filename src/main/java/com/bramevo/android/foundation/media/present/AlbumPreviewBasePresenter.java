/*
 * Reads the same static current-folder list as the grid's presenter, so a page index here is the
 * same item's grid position. A switchGroup call replaces that list, so count and items are read
 * fresh on each call. Building the page fragments is passed to the view. Choosing a page builds a
 * new one-item selection and hands it to the view.
 */
package com.bramevo.android.foundation.media.present;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.foundation.media.contract.IAlbumPreviewBaseCallback;
import com.bramevo.android.foundation.media.contract.IAlbumPreviewBaseView;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;
import com.bramevo.android.foundation.media.model.MediaInfo;

/**
 * The picker's full-screen preview: pages through the media of the folder shown in the grid, and
 * chooses the page's item.
 */
public class AlbumPreviewBasePresenter implements IAlbumPreviewBaseCallback {
    private final IAlbumPreviewBaseView view;

    public AlbumPreviewBasePresenter(IAlbumPreviewBaseView view) {
        this.view = view;
    }

    public static int getVideoMediaType() {
        return AlbumBasePresenter.getVideoMediaType();
    }

    @Override
    public MediaInfo getMediaInfo(int curIndex) {
        // curIndex must lie in 0 to getMediaCount() - 1 of the list shown now; otherwise get
        // throws.
        return AlbumBasePresenter.getCurrentMedia().get(curIndex);
    }

    @Override
    public int getMediaCount() {
        return AlbumBasePresenter.getCurrentMedia().size();
    }

    @Override
    public BaseFragment createPreviewFragment(String url, String path, int width, int height, long videoTime, boolean isSelected,
                                              boolean isShowBottom, boolean isLongImage, boolean isVideo, boolean isEncoded) {
        return view.createPreviewFragment(url, path, width, height, videoTime, isSelected, isShowBottom, isLongImage, isVideo, isEncoded);
    }

    /** The item on this page is the choice. */
    public void selectMedia(int position) {
        // A fresh selection: the grid's selected items are not carried over, so the result holds
        // only this page's item and its position.
        AlbumSelectInfo info = new AlbumSelectInfo();
        info.setPosition(position);
        info.addMedia(getMediaInfo(position));
        view.onAlbumSelected(info);
    }
}
