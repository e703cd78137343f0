/*
 * Inflates view_common_top_title into itself and keeps its three TextViews by id; each setter
 * forwards to one of them. The bar is white and at least 48dp tall.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;

/**
 * The common opaque title bar: a back button (ctt_left), the title (ctt_center) and a right
 * button (ctt_right). The buttons keep their ids, so one click listener can tell them apart.
 */
public class CommonTopTitleNoTrans extends LinearLayout {

    private final TextView leftView;
    private final TextView centerView;
    private final TextView rightView;

    public CommonTopTitleNoTrans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        // Inflating with this view as root attaches the layout's views as children, which the
        // findViewById calls below need. The casts expect all three ids to be TextViews.
        LayoutInflater.from(context).inflate(R.layout.view_common_top_title, this);
        leftView = (TextView) findViewById(R.id.ctt_left);
        centerView = (TextView) findViewById(R.id.ctt_center);
        rightView = (TextView) findViewById(R.id.ctt_right);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setCenterText(String text) {
        centerView.setText(text);
    }

    public void setRightText(int resId) {
        rightView.setText(resId);
    }

    public void hideRight() {
        // INVISIBLE keeps the button's space, so the title does not shift when the right button is
        // hidden.
        rightView.setVisibility(View.INVISIBLE);
    }
}
