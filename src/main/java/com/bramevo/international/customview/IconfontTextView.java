package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the icon strings (R.string.icon_*) of title bars and buttons. The app ships no
 * icon font, so the strings show in the default typeface.
 */
public class IconfontTextView extends TextView {

    public IconfontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
