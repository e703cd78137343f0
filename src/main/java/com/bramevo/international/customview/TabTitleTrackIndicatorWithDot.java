/*
 * Runs a horizontally scrolling tab row whose tabs are built by subclasses. setViewPager clears
 * the container and the three view lists, then calls addTitle once per adapter page, and registers
 * a page listener. During a swipe that listener blends the colour progress of the two titles
 * involved. When a page is selected, the listener clears tabClicked and selectTab sets progress,
 * text size and underline for every tab, then scrolls the chosen tab to the middle.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable tab row for a ViewPager whose titles change colour as the pages are swiped (see
 * ColorTrackView). Subclasses build each tab in addTitle and register its title, dot and
 * underline views in the lists here; the current tab gets the larger text size and a visible
 * underline.
 */
public abstract class TabTitleTrackIndicatorWithDot extends HorizontalScrollView {

    protected LinearLayout tabContainer;
    protected ViewPager viewPager;
    /**
     * selectTab and the swipe code look these up by page position.
     */
    protected List<ColorTrackView> titleViews = new ArrayList<>();
    protected List<ImageView> dotViews = new ArrayList<>();
    protected List<ImageView> underlineViews = new ArrayList<>();
    protected LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /** Text sizes in pixels. */
    protected int tabTextSize;
    /**
     * Both sizes come from scaledDensity, so they follow the user's font scale; at 2.0 they are 30
     * and 34 px.
     */
    protected int selectedTabTextSize;
    protected int textOriginColor = Color.GRAY;
    protected int textChangeColor = Color.BLACK;
    protected int tabPaddingLeft;
    protected int tabPaddingRight;
    protected int tabPaddingTop;
    protected int tabPaddingBottom;
    /**
     * When false, selectTab leaves the underline views as they are.
     */
    protected boolean underlineEnabled = true;
    /** True from a tab tap until the page it asked for is selected. */
    protected boolean tabClicked;

    public TabTitleTrackIndicatorWithDot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleTrackIndicatorWithDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        tabTextSize = (int) (15 * scaledDensity);
        selectedTabTextSize = (int) (17 * scaledDensity);
        // 12 dp on each side, scaled by density only.
        tabPaddingLeft = tabPaddingRight = (int) (12 * getResources().getDisplayMetrics().density);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content, so a row wider than the view can scroll.
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tab of one page and adds it to tabContainer.
     */
    public abstract void addTitle(int position, String title);

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabContainer.removeAllViews();
        titleViews.clear();
        dotViews.clear();
        underlineViews.clear();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            addTitle(i, String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset 0 is skipped because settled pages are set by selectTab; swiping from
                // page 2 at offset 0.3 gives title 2 progress 0.7 and title 3 progress 0.3.
                if (positionOffset > 0 && position + 1 < titleViews.size()) {
                    titleViews.get(position).setProgress(1 - positionOffset);
                    titleViews.get(position + 1).setProgress(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                tabClicked = false;
                selectTab(position);
            }
        });
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < titleViews.size(); i++) {
            boolean current = i == position;
            titleViews.get(i).setProgress(current ? 1 : 0);
            titleViews.get(i).setTextSize(current ? selectedTabTextSize : tabTextSize);
            // The size check allows subclasses that register fewer underlines than titles.
            if (underlineEnabled && i < underlineViews.size()) {
                underlineViews.get(i).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
            }
        }
        View tab = tabContainer.getChildAt(position);
        // No tab at this position, e.g. with an empty adapter, means no scroll.
        if (tab == null) return;
        // Centres the tab: in a 400 px view, a 100 px tab at left 500 scrolls to 500 - 150 = 350.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }
}
