package com.bramevo.android.similarity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;

/**
 * A page (typically a tab) that shows only a progress bar until it is first visible, and only
 * then builds its content in onInitViews, once. The root is kept across view recreation.
 */
public abstract class PreloadFragment extends BaseFragment {

    /** The page's root: a FrameLayout holding the progress bar (id progressBar). */
    protected View rootView;
    private boolean viewsInitialized;

    /** Builds the content into the root, the first time the page is visible. */
    public abstract void onInitViews(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            FrameLayout root = new FrameLayout(getActivity());
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setId(R.id.progressBar);
            root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            rootView = root;
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            initViewsOnce();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            initViewsOnce();
        }
    }

    private void initViewsOnce() {
        if (!viewsInitialized) {
            viewsInitialized = true;
            onInitViews(rootView);
        }
    }
}
