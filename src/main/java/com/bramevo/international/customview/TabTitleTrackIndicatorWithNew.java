/*
 * Builds each tab of a title indicator from the item_tabtitle_new layout: a ColorTrackView title,
 * a hidden dot image and an underline image, all inside a LinearLayout that is appended to the tab
 * container. The title, dot and underline views go into the inherited titleViews, dotViews and
 * underlineViews lists in the order addTitle is called, so the views for one tab share the same
 * index in each list. Tapping a tab sets tabClicked and moves viewPager to that tab's position.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TabTitleTrackIndicatorWithNew extends TabTitleTrackIndicatorWithDot {

    public TabTitleTrackIndicatorWithNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabTitleTrackIndicatorWithNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addTitle(final int position, String title) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tabtitle_new, null);
        ColorTrackView tab_title = (ColorTrackView) view.findViewById(R.id.colorTrackView);
        tab_title.setText(title);
        tab_title.setTextSize(tabTextSize);
        tab_title.setTextOriginColor(textOriginColor);
        tab_title.setTextChangeColor(textChangeColor);
        tab_title.setFocusable(true);
        // The tab at position 0 starts fully in the change color (progress 1) and at the selected
        // text size, so the first tab looks selected before any paging happens.
        if (0 == position) {
            tab_title.setProgress(1);
            tab_title.setTextSize(selectedTabTextSize);
        }
        titleViews.add(tab_title);
        final LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        ll_main.setLayoutParams(tabLayoutParams);
        int left_margin = tabPaddingLeft;
        int right_margin = tabPaddingRight;
        int top_margin = tabPaddingTop;
        int bottom_margin = tabPaddingBottom;
        ll_main.setPadding(left_margin, top_margin, right_margin, bottom_margin);

        ImageView img_dot = (ImageView) view.findViewById(R.id.img_dot);
        img_dot.setVisibility(View.INVISIBLE);
        // When dotViews is null the dot is still inflated and hidden, but nothing keeps a
        // reference to it.
        if (dotViews != null) {
            dotViews.add(img_dot);
        }
        ImageView img_underline = (ImageView) view.findViewById(R.id.img_underline);
        // INVISIBLE keeps the underline's space in the layout so it can be shown later, while GONE
        // removes that space when underlines are disabled.
        if (underlineEnabled) {
            img_underline.setVisibility(View.INVISIBLE);
        } else {
            img_underline.setVisibility(View.GONE);
        }
        if (underlineViews != null) {
            underlineViews.add(img_underline);
        }
        // The listener sits on the whole row, so taps on the padding also select the tab.
        ll_main.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                tabClicked = true;

                viewPager.setCurrentItem(position);
            }
        });

        tabContainer.addView(ll_main);
    }
}
