/*
 * Shows album items full-screen in a ViewPager whose adapter draws its items from the presenter,
 * with a position counter kept in step as pages change. The fragment is opened for a result inside
 * ShowAlbumActivity with a start index. Choose hands the current page to the presenter, and
 * onAlbumSelected returns the selection as the activity result and closes. The fragment registers
 * with EventCallbackObserver in onCreate and unregisters in onDestroy.
 */
package com.bramevo.android.foundation.media.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.activity.ShowAlbumActivity;
import com.bramevo.android.foundation.media.adapter.AlbumPreviewBaseAdapter;
import com.bramevo.android.foundation.media.contract.IAlbumPreviewBaseView;
import com.bramevo.android.foundation.media.model.AlbumSelectInfo;
import com.bramevo.android.foundation.media.observer.EventCallbackObserver;
import com.bramevo.android.foundation.media.present.AlbumBasePresenter;
import com.bramevo.android.foundation.media.present.AlbumPreviewBasePresenter;

/**
 * The album picker's full-screen preview: swipes through the folder shown in the grid, from the
 * tapped item. Choose answers the grid with this page's item; Back (or dragging a video away)
 * returns to the grid.
 */
public class AlbumPreviewFragment extends MediaBaseFragment<IAlbumPreviewBaseView, AlbumPreviewBasePresenter>
        implements IAlbumPreviewBaseView, EventCallbackObserver.IEventCallback {
    /**
     * This argument key holds the index of the page to open first.
     */
    private static final String KEY_POSITION = "position";

    /**
     * These views are built once and then kept when the view is created again.
     */
    private View rootView;
    private ViewPager pager;
    private TextView indexView;

    /**
     * The fragment opens in ShowAlbumActivity rather than TerminalActivity, and the result comes
     * back to from's onActivityResult.
     */
    public static void startForResult(BaseFragment from, int position, int requestCode) {
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        new TerminalActivity.WrapIntent(from.getActivity(), AlbumPreviewFragment.class, args, ShowAlbumActivity.class)
                .startForResult(requestCode, from);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, which hands it to the adapter and reads
        // the media count from it.
        presenter = new AlbumPreviewBasePresenter(this);
        EventCallbackObserver.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated and wired; on later calls the kept view is first
        // detached from its old parent, since a view that still has a parent cannot be added to a
        // new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.album_preview_v, container, false);
            indexView = (TextView) rootView.findViewById(R.id.album_preview_index);
            pager = (ViewPager) rootView.findViewById(R.id.album_preview_pager);
            pager.setAdapter(new AlbumPreviewBaseAdapter(getChildFragmentManager(), presenter));
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showIndex(position);
                }
            });
            rootView.findViewById(R.id.album_preview_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            rootView.findViewById(R.id.album_preview_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.selectMedia(pager.getCurrentItem());
                }
            });
            // Also writes the counter, because for position 0 the pager is already on that page
            // and reports no page change.
            setCurrentItem(getArguments().getInt(KEY_POSITION));
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventCallbackObserver.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setCurrentItem(int position) {
        // Passing false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // The counter is 1-based, so position 0 of 12 items reads 1/12.
        indexView.setText((position + 1) + "/" + presenter.getMediaCount());
    }

    /** A video page: plays at once, and can be dragged away to close the preview. */
    @Override
    public BaseFragment createPreviewFragment(String url, String path, int width, int height, long videoTime, boolean isSelected,
                                              boolean isShowBottom, boolean isLongImage, boolean isVideo, boolean isEncoded) {
        // Only url, path, width and height are passed on; the other flags are fixed for this
        // preview, whatever the caller passed.
        return VideoDetailFragment.newInstance(url, path, width, height, 0, false, false, true, false, true);
    }

    /** The preview starts no screen for a result. */
    @Override
    public boolean handleActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onAlbumSelected(AlbumSelectInfo info) {
        // The selection travels under the presenter's key so the grid can read it from the result
        // intent.
        Intent data = new Intent();
        data.putExtra(AlbumBasePresenter.KEY_SELECT_INFO, info);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
        return true;
    }

    /** A video page keeps Back to itself and passes it on here. */
    @Override
    public void onBackPressed() {
        // No result is set here, so the grid receives RESULT_CANCELED.
        getActivity().finish();
    }
}
