package com.bramevo.android.foundation.media.fragment;

import com.bramevo.android.core.ui.BaseFragment;

/**
 * A media screen that is the view V of its presenter P.
 */
public class MediaBaseFragment<V, P> extends BaseFragment {
    protected P presenter;
}
