/*
 * An emoji text view that handles touches on ClickableSpans itself. It maps each touch to a
 * character offset, and while a span is pressed it covers that span's range with a faint
 * translucent background span and notifies an optional listener. selectionStart, selectionEnd and
 * pressedSpan carry the pressed state from ACTION_DOWN to the later ACTION_UP or ACTION_CANCEL.
 * Touches that land outside any clickable span clear that state and return false, so the event can
 * reach other handlers.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bramevo.international.customview.emoji.view.EmojiTextView;

public class TextViewFixTouchForDynamic extends EmojiTextView {
    private OnClickableSapnTouchedListener listener;
    /**
     * -1 in both bounds means no span is currently highlighted.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private BackgroundColorSpan pressedSpan;

    public TextViewFixTouchForDynamic(Context context) {
        super(context);
    }

    public TextViewFixTouchForDynamic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs first, but when the text is Spannable its result is replaced below.
        boolean ret = super.onTouchEvent(event);
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates. For example, a touch at x=50 with 10px
        // of total left padding and a scroll of 0 maps to layout x 40.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        CharSequence charSequence = getText();
        if (!TextUtils.isEmpty(charSequence) && charSequence instanceof Spannable) {
            Spannable buffer = (Spannable) charSequence;
            // A zero-length query at off returns the clickable spans that cover that character.
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // If several spans overlap at the offset, only the first one returned is used.
                    selectionStart = buffer.getSpanStart(link[0]);
                    selectionEnd = buffer.getSpanEnd(link[0]);
                    if (selectionStart >= 0 && selectionEnd >= selectionStart) {
                        pressedSpan = new BackgroundColorSpan(Color.parseColor("#0A000000"));
                        buffer.setSpan(pressedSpan,
                                selectionStart, selectionEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The listener is called on press, not on release, and it receives the span's
                    // range.
                    if (null != listener) {
                        listener.onSpanTouched(this, link[0], selectionStart, selectionEnd);
                    }
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    // A highlight is removed only if ACTION_DOWN set one, and ACTION_MOVE leaves
                    // it in place.
                    if (selectionStart >= 0 && selectionEnd >= selectionStart) {
                        buffer.removeSpan(pressedSpan);
                        pressedSpan = null;
                        selectionStart = -1;
                        selectionEnd = -1;
                    }
                }
                // Touches on a span are always consumed, so the up and cancel events for it arrive
                // here.
                ret = true;
            } else {
                // Clears a highlight left over when the finger ends up outside the span it
                // pressed.
                if (selectionStart >= 0 && selectionEnd >= selectionStart) {
                    buffer.removeSpan(pressedSpan);
                    pressedSpan = null;
                    selectionStart = -1;
                    selectionEnd = -1;
                }
                Selection.removeSelection(buffer);
                // Returning false lets other handlers take touches on plain text, but only when
                // the text is Spannable; otherwise super's result is returned.
                ret = false;
            }
        }
        return ret;
    }

    public void setOnClickableSapnTouchedListener(OnClickableSapnTouchedListener listener) {
        this.listener = listener;
    }

    public interface OnClickableSapnTouchedListener {
        void onSpanTouched(TextView textView, ClickableSpan span, int start, int end);
    }
}
