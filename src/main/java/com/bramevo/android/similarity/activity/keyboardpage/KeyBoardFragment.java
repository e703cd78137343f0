package com.bramevo.android.similarity.activity.keyboardpage;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.utils.KeyboardTool;

/**
 * A page with a text input and, optionally, an emoji panel shown in the keyboard's place.
 * onKeyboardStateChanged receives KEYBOARD_STATE_SHOW (-3) and KEYBOARD_STATE_HIDE (-2) from the
 * KeyboardListenLinearLayout, and EMOJI_PANEL_SHOW (-4) when toggleEmojiKeyboard opens the panel.
 */
public class KeyBoardFragment extends BaseFragment
        implements KeyboardListenLinearLayout.OnKeyboardStateChangedListener {

    public static final int EMOJI_PANEL_SHOW = -4;
    private static final long SWITCH_DELAY = 200;

    /** True while a switch between keyboard and emoji panel is under way. */
    private static boolean keyboardBusy;

    protected View emojiView;
    protected EditText editView;

    public static boolean isKeyboardBusy() {
        return keyboardBusy;
    }

    public void setKeyboardLayout(KeyboardListenLinearLayout layout) {
        layout.setOnKeyboardStateChangedListener(this);
    }

    /** Keyboard changes of the layout are reported; toggleEmojiKeyboard switches to emojiView. */
    public void initEmojiKeyboard(View emojiView, KeyboardListenLinearLayout layout, EditText editView) {
        this.emojiView = emojiView;
        this.editView = editView;
        setKeyboardLayout(layout);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
    }

    /** Back first closes the emoji panel. */
    @Override
    public boolean onBackPressed2() {
        return hideEmojiPanel();
    }

    /** Hides the emoji panel if it is shown; true when it was. */
    public boolean hideEmojiPanel() {
        if (emojiView != null && emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /** Replaces the keyboard by the emoji panel (of the keyboard's height), or back. */
    public void toggleEmojiKeyboard() {
        if (keyboardBusy) {
            return;
        }
        keyboardBusy = true;
        if (emojiView.getVisibility() == View.VISIBLE) {
            editView.requestFocus();
            KeyboardTool.showKeyboard(getActivity());
            emojiView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiView.setVisibility(View.GONE);
                    keyboardBusy = false;
                }
            }, SWITCH_DELAY);
        } else {
            KeyboardTool.hideKeyboard(getActivity());
            emojiView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = emojiView.getLayoutParams();
                    params.height = KeyboardTool.getKeyboardHeight();
                    emojiView.setLayoutParams(params);
                    emojiView.setVisibility(View.VISIBLE);
                    keyboardBusy = false;
                    onKeyboardStateChanged(EMOJI_PANEL_SHOW);
                }
            }, SWITCH_DELAY);
        }
    }

    private static long lastOpenTime;

    /**
     * True for a tap within 500 ms of the previous one, so a quick double tap opens one page.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastOpenTime > 0 && now - lastOpenTime < 500;
        lastOpenTime = now;
        return fast;
    }
}
