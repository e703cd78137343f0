/*
 * Draws a switch whose thumb view is resized between a narrow closed width and a wide open width,
 * with a text label that names the state. A click on the inflated root calls toggle(), which flips
 * checked and animates the thumb width over 500 ms. During the animation the label colour swaps
 * when the width crosses the midpoint, and at the end the label text is set and the
 * OnChangedListener is notified. setChecked jumps straight to a state without animation or
 * callback, and detaching from the window cancels any running animation.
 */
package com.bramevo.international.ui.setting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class EntranceEffectToggleButton extends FrameLayout implements View.OnClickListener {
    private View rootView;
    /**
     * Starts checked, but the thumb keeps the width from the layout until setChecked or a toggle
     * sets it.
     */
    private boolean checked = true;
    private View thumbView;
    private int closedWidth;
    private int openWidth;
    private ValueAnimator animator;
    private TextView textView;
    /**
     * Set on the first click and never cleared; until it is set, the end-of-animation callback
     * does not report to the listener.
     */
    private boolean userClicked = false;

    private OnChangedListener changedListener;

    public EntranceEffectToggleButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        openWidth = DensityUtils.dip2px(getContext(), 100.0F);
        closedWidth = DensityUtils.dip2px(getContext(), 11.0F);
        // Threshold for the label colour; with openWidth 200 px and closedWidth 22 px it is (200 +
        // 22) / 2 = 111.
        midWidth = (int) ((openWidth + closedWidth) / 2f);
        // Inflated without a parent, so the layout root's own layout params are dropped and the
        // WRAP_CONTENT params passed to addView apply.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_entrance_effect_toggle_btn, null);
        thumbView = rootView.findViewById(R.id.entrance_effect_thumb);
        textView = (TextView) rootView.findViewById(R.id.entrance_effect_text);
        // The listener sits on the root, so onClick only toggles if the layout gives the root the
        // entrance_effect_click id.
        rootView.setOnClickListener(this);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public EntranceEffectToggleButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The cast requires the thumb's parent to be a LinearLayout; the label text changes at
        // once here, not at the end of an animation.
        LinearLayout.LayoutParams thumbLP = (LinearLayout.LayoutParams) this.thumbView.getLayoutParams();
        thumbLP.width = this.checked ? openWidth : closedWidth;
        this.thumbView.setLayoutParams(thumbLP);
        textView.setText(this.checked ? R.string.entrance_effect_open : R.string.entrance_effect_off);
    }

    private void toggle() {
        if (animator != null) {
            // Cancelling runs the old animator's end listener right away, which sets the label and
            // may report the not-yet-flipped state before the flip below.
            animator.cancel();
        }
        this.checked = !this.checked;
        // The animation starts from the full width of the old state, not the current width, so a
        // toggle in mid-animation snaps the thumb first; turning on runs from closedWidth to
        // openWidth.
        final int startWidth = this.checked ? closedWidth : openWidth;
        final int endWidth = this.checked ? openWidth : closedWidth;
        animator = ValueAnimator.ofInt(startWidth, endWidth);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tmp = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams thumbLP = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
                thumbLP.width = tmp;
                thumbView.setLayoutParams(thumbLP);
                // Widths at or under midWidth take the literal colour and wider ones take white;
                // with midWidth 111, a width of 111 is coloured and 112 is white.
                if (tmp <= midWidth) {
                    textView.setTextColor(Color.parseColor("#616AFF"));
                } else {
                    textView.setTextColor(Color.WHITE);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                textView.setText(EntranceEffectToggleButton.this.checked ? R.string.entrance_effect_open : R.string.entrance_effect_off);
                // Reports checked as it stands when the animation ends, and only after a user
                // click with a listener set.
                if (userClicked && changedListener != null) {
                    changedListener.onChanged(checked);
                }
                // Clearing the field marks that no animation is running, so the next toggle or
                // detach skips cancel.
                animator = null;
            }
        });
        animator.start();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.entrance_effect_click:
                userClicked = true;
                toggle();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation so its listeners no longer change the views after detach; cancel
        // also fires the end listener once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }

    public interface OnChangedListener {
        void onChanged(boolean checked);
    }

    private int midWidth;


}
