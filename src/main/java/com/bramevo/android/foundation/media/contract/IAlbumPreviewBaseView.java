/*
 * Declares the view side of the album preview: moving the pager to a position, building preview
 * fragments from the same parameters as IAlbumPreviewBaseCallback, handling activity results and
 * folder choices, and giving the hosting activity.
 */
package com.bramevo.android.foundation.media.contract;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;

public interface IAlbumPreviewBaseView extends IBaseView {
    public void setCurrentItem(int position);

    public BaseFragment createPreviewFragment(String url, String path, int width, int height, long videoTime, boolean isSelected, boolean isShowBottom, boolean isLongImage, boolean isVideo, boolean isEncoded);

    public boolean handleActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    public boolean onAlbumSelected(AlbumSelectInfo info);

    public FragmentActivity getActivity();
}
