package com.bramevo.international.ui.feed.fragment;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's preview of the photos picked so far; same controls as PhotoPagerFragment.
 */
public class PhotoSelectedPagerFragment extends PhotoPagerFragment {

    public static void show(BaseFragment fragment, int position, int selectMode, String topic) {
        TerminalActivity.showFragmentForResult(fragment, PhotoSelectedPagerFragment.class, arguments(position, selectMode, topic), 1);
    }

    /** A copy, so dropping a photo here does not take its page away. */
    @Override
    protected List<ChildImageInfo> loadPhotos() {
        return new ArrayList<ChildImageInfo>(SelectPhotoManager.getInstance().getImages());
    }

    @Override
    protected int startIndex(int position) {
        return position;
    }
}
