/*
 * Builds one tab per adapter page and keeps the tabs in step with a ViewPager. setViewPager
 * creates each tab as a frame whose first child is the title and whose second is the red dot; the
 * dot and selection code find their views by those child indexes. The page listener stores the
 * scroll position and offset that onDraw uses to slide the underline, and recolours the titles
 * when a page is selected. It then forwards every callback to the listener given to
 * setOnPageChangeListener.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.similarity.utils.DensityUtils;

/**
 * Tab row for a ViewPager: one tab per page, titled by the adapter's page titles, with a line
 * under the current tab that follows the swipe. A tap on a tab opens its page. Each tab can show
 * a red dot.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    /**
     * Kept so a later setViewPager can detach it from the old pager.
     */
    private ViewPager.OnPageChangeListener pageListener;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    /**
     * Page at the left edge of the swipe, and how far, from 0 to 1, the next page has come in;
     * onDraw places the underline between their two tabs.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and the underline would not
        // appear.
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.parseColor("#616AFF"));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        // The pager needs its adapter before this call, since the tab count and titles are read
        // from it.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Zero width with weight 1 splits the row by weight; with no weight sum set, four tabs
            // in 400 px get 100 px each.
            addView(createTab(i, pager.getAdapter().getPageTitle(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Title colours change only on selection, not while a swipe is under way.
                selectTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Starting at the pager's current page places the underline correctly before any scroll
        // event arrives.
        currentPosition = pager.getCurrentItem();
        selectTab(currentPosition);
    }

    /**
     * Receives the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The wrapper reads this field on each callback, so it may be set before or after
        // setViewPager.
        delegateListener = listener;
    }

    public void showDot(int index) {
        dotOf(index).setVisibility(View.VISIBLE);
    }

    public void hideDot(int index) {
        dotOf(index).setVisibility(View.GONE);
    }

    public boolean isDotShown(int index) {
        return dotOf(index).getVisibility() == View.VISIBLE;
    }

    private View dotOf(int index) {
        // The dot is the second child createTab adds to each tab; index is the tab's page
        // position.
        return ((FrameLayout) getChildAt(index)).getChildAt(1);
    }

    private View createTab(final int position, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        tab.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        View dot = new View(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        dot.setVisibility(View.GONE);
        // A 7 dp circle set 8 dp in from the tab's top-right corner, hidden until showDot.
        int size = DensityUtils.dip2px(getContext(), 7);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        dotParams.topMargin = DensityUtils.dip2px(getContext(), 8);
        dotParams.rightMargin = DensityUtils.dip2px(getContext(), 8);
        tab.addView(dot, dotParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; the colours and the underline follow through the page
                // listener.
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView titleView = (TextView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            titleView.setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is nothing to underline, and getChildAt would return null.
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0 && currentPosition + 1 < getChildCount()) {
            View next = getChildAt(currentPosition + 1);
            // Slides both edges toward the next tab: tabs at 0-100 and 100-200 with offset 0.25
            // give an underline from 25 to 125.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A 2 dp strip along the bottom of the row.
        canvas.drawRect(left, getHeight() - DensityUtils.dip2px(getContext(), 2), right, getHeight(), indicatorPaint);
    }
}
