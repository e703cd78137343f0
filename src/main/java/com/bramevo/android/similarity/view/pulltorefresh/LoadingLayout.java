/*
 * Builds the header views in code: an image and a label centred in mHeaderLayout, which sits at
 * the bottom of this frame. The constructor loads the subclass's drawable, passes it to
 * onLoadingDrawableSet, then calls reset(). Each state method sets its label from
 * PullToRefreshHelper, then calls the matching subclass hook. The hooks run from this constructor,
 * before a subclass's own field initializers have run.
 */
package com.bramevo.android.similarity.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.international.R;

/**
 * The header of a pull-to-refresh view: an image and a label inside mHeaderLayout. The base
 * sets the label for each state; subclasses animate the image.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected final FrameLayout mHeaderLayout;
    protected final ImageView mHeaderImage;
    protected final TextView mHeaderText;
    /** Tall coloured header with frame animation instead of the small spinning one. */
    protected final boolean isHeaderStyleEnabled;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        // Read from the TypedArray the caller passes in; false unless the attribute is set. The
        // array is not used after this.
        isHeaderStyleEnabled = attrs.getBoolean(R.styleable.PullToRefresh_ptrHeaderStyle, false);

        mHeaderLayout = new FrameLayout(context);
        mHeaderImage = new ImageView(context);
        mHeaderText = new TextView(context);
        mHeaderLayout.addView(mHeaderImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHeaderLayout.addView(mHeaderText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The header layout is pinned to the bottom edge of this frame.
        addView(mHeaderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The resource id comes from the subclass, which is asked for it during this constructor.
        Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId());
        mHeaderImage.setImageDrawable(drawable);
        onLoadingDrawableSet(drawable);
        // Starts the header in the pull state with the pull label.
        reset();
    }

    /** scaleOfLayout is the pulled distance divided by the header height. */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        setLabel(PullToRefreshHelper.pullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        setLabel(PullToRefreshHelper.releaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        setLabel(PullToRefreshHelper.refreshingLabel);
        refreshingImpl();
    }

    public final void reset() {
        setLabel(PullToRefreshHelper.pullLabel);
        resetImpl();
    }

    /**
     * A zero id leaves the current text as it is.
     */
    private void setLabel(int resId) {
        if (resId != 0) {
            mHeaderText.setText(resId);
        }
    }

    public abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void refreshingImpl();

    protected abstract void pullToRefreshImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    protected abstract int getDefaultDrawableResId();
}
