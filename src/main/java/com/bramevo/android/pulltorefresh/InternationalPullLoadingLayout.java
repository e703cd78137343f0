/*
 * Draws the pull-to-refresh header either as a tall colored banner that plays a frame animation or
 * as a short transparent strip whose icon turns with the pull, chosen by the inherited
 * isHeaderStyleEnabled flag. The constructor sets the header size, background and spin speed from
 * that flag and from the styled attributes. While the user pulls, onPullImpl rotates the icon
 * through mHeaderImageMatrix about the pivot that onLoadingDrawableSet records. In the banner
 * style it instead switches to the frame animation once the pull passes full size. refreshingImpl
 * starts the spin or the frame animation, and resetImpl clears the view animation and the matrix
 * rotation.
 */
package com.bramevo.android.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.android.similarity.view.pulltorefresh.LoadingLayout;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.ilite.R;

@SuppressLint("ViewConstructor")
@NotProguard
public class InternationalPullLoadingLayout extends LoadingLayout {
    /**
     * Header background color read from the styled attributes, or -1 when the attribute is absent;
     * it is applied only in the banner style.
     */
    int bgColor = 0;
    private final boolean mRotateDrawableWhilePulling;

    private final Matrix mHeaderImageMatrix;

    /**
     * Center of the current loading drawable in its own pixels, used as the matrix rotation pivot;
     * both stay 0 until a non-null drawable is set.
     */
    private float mRotationPivotX, mRotationPivotY;

    private final Animation mRotateAnimation;

    /**
     * Frame animation taken from the header image after the animation-list resource is set; null
     * until one has been started.
     */
    private AnimationDrawable animationDrawable;
    static final int ROTATION_ANIMATION_DURATION = 1200;

    public InternationalPullLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Styleable indices: rotate-while-pulling flag and header background color
        mRotateDrawableWhilePulling = attrs.getBoolean(22, true);
        bgColor = attrs.getInteger(4, -1);
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
        mHeaderImageMatrix = new Matrix();
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);

        // Two full turns per cycle about the view's own center, repeated forever at a linear rate
        // so the refresh spin speed stays constant.
        mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mRotateAnimation.setRepeatMode(RotateAnimation.RESTART);

        FrameLayout.LayoutParams flh = (FrameLayout.LayoutParams) mHeaderImage.getLayoutParams();
        flh.setMargins(0, 0, 0, 0);
        mHeaderImage.setLayoutParams(flh);
        mHeaderText.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderLayout.getLayoutParams();
        if (isHeaderStyleEnabled) {
            mRotateAnimation.setDuration(30);
            lp.height = AppMethods.dip2px(100);
            mHeaderLayout.setBackgroundColor(bgColor);
        } else {
            mRotateAnimation.setDuration(1000);
            lp.height = AppMethods.dip2px(50);
            mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        mHeaderLayout.setLayoutParams(lp);
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // The pivot is half the intrinsic size, so a 48x48 drawable pivots at (24, 24); a null
            // drawable keeps the previous pivot.
            mRotationPivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
            mRotationPivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        if (isHeaderStyleEnabled) {
            // Past full pull the banner plays its frame animation. The early return skips the
            // matrix rotation, and the running check stops the animation from restarting on every
            // pull event.
            if (scaleOfLayout > 1.0f) {

                if (animationDrawable != null && animationDrawable.isRunning()) {
                    return;
                }

                mHeaderImage.setImageResource(R.drawable.international_pullrefresh_animation_list);
                animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
                animationDrawable.start();
                return;

            } else {

                if (null != animationDrawable) {
                    animationDrawable.stop();
                }
                // Below full pull the animation is stopped and a still frame is shown, then
                // control falls through to rotate that frame.
                mHeaderImage.setImageResource(R.drawable.dropdown_loading_034);

            }
        }

        float angle;
        if (mRotateDrawableWhilePulling) {
            // The angle is unbounded here: a scale of 0.5 gives 180 degrees and 1.5 gives 540.
            angle = scaleOfLayout * 360f;
        } else {
            // The angle is clamped to 0..180 and then doubled, so it tops out at one full turn:
            // 0.25 gives 90 doubled to 180, while 0.6 gives 216, clamped to 180 and doubled to
            // 360.
            angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f)) * 2f;
        }

        mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);
    }

    @Override
    protected void refreshingImpl() {
        if (!isHeaderStyleEnabled) {
            mHeaderImage.startAnimation(mRotateAnimation);
        } else {
            mHeaderImage.setImageResource(R.drawable.international_pullrefresh_animation_list);
            animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    protected void pullToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected void releaseToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected void resetImpl() {
        // Stops the spin started in refreshingImpl, then restores the identity matrix so the icon
        // is drawn upright again.
        mHeaderImage.clearAnimation();
        resetImageRotation();
    }

    private void resetImageRotation() {
        if (null != mHeaderImageMatrix) {
            mHeaderImageMatrix.reset();
            mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        }
    }

    @Override
    protected int getDefaultDrawableResId() {
        return isHeaderStyleEnabled ? R.drawable.dropdown_loading_034 : R.drawable.loading_progress;
    }
}
