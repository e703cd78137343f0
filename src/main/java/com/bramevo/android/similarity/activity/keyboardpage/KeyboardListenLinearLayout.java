package com.bramevo.android.similarity.activity.keyboardpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bramevo.android.similarity.utils.KeyboardTool;

/**
 * A root layout that notices the soft keyboard: in a window that resizes for the keyboard, it
 * shrinks when the keyboard opens and grows back when it closes. The keyboard's height is
 * passed to KeyboardTool.
 */
public class KeyboardListenLinearLayout extends LinearLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface OnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    private OnKeyboardStateChangedListener listener;

    public KeyboardListenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changes smaller than a fifth of the screen come from other causes, such as bars.
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        if (listener == null || oldh == 0 || w != oldw || Math.abs(oldh - h) < threshold) {
            return;
        }
        if (h < oldh) {
            KeyboardTool.setKeyboardHeight(oldh - h);
            listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
        } else {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
