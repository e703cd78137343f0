/*
 * Preconfigures IconTextArrowLayout as a text-plus-arrow row: it hides the icon, styles the middle
 * text and sets a gray right arrow plus a count text with its own style. Both constructors call
 * initStyles after super, because it uses views the parent creates.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bramevo.international.R;

public class TextArrowLayout extends IconTextArrowLayout {

    public TextArrowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyles();
    }

    public TextArrowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyles();
    }

    private void initStyles() {
        iconView.setVisibility(GONE);
        midTextView.setTextColor(Color.parseColor("#E0E1F2"));
        // The float overload of setTextSize takes sp, while the padding and maxWidth below are raw
        // pixels.
        midTextView.setTextSize(15);
        midTextView.setPadding(0, 15, 0, 15);
        midTextView.setMaxWidth(205);
        setMidTextStyle(R.style.me_set_style_4_black);
        setRightIcon(R.drawable.common_arrow_right_gray_16_26);
        setRightCountText("1234");
        setRightCountTextStyle(R.style.me_set_style_5_black);
    }
}
