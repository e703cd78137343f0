/*
 * Declares what AlbumBaseFragment offers its presenter: the hosting fragment and activity, a
 * loading state, a tips banner, a reload and a redraw of the data views, and answers to queries
 * such as the maximum selection count and current index.
 */
package com.bramevo.android.foundation.media.contract;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;
import com.bramevo.android.foundation.media.model.MediaInfo;

public interface IAlbumBaseView extends IBaseView {

    public BaseFragment getBaseFragment();

    /**
     * In AlbumBaseFragment this shows or hides the loading view.
     */
    void setRefreshing(boolean refresh);

    public void showTips(boolean visibility, String tips);

    public boolean onMediaSelected(final int position, final MediaInfo info);

    public boolean handleActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    public boolean onAlbumSelected(AlbumSelectInfo info);

    public void refresh();

    public int getMaxSelectCount();

    public void updateDataView();

    public long getStartTime();

    public long getEndTime();

    public int getCurrentIndex();

    public FragmentActivity getActivity();
}
