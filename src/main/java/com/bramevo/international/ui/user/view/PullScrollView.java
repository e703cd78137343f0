/*
 * ScrollView that fades in colors as its content scrolls and can leave unconsumed the horizontal
 * drags that start near the top. On each scroll it notifies an optional listener and recolors a
 * title view with an alpha scaled by the offset, either as a solid color or as a left-to-right
 * gradient. Once setScrollViewShowedHeight is called, it recolors its own background the same way.
 * onTouchEvent decides whether to consume a move from the point recorded in onInterceptTouchEvent
 * and the last scroll offset.
 */
package com.bramevo.international.ui.user.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.bramevo.android.core.AppInfo;

public class PullScrollView extends ScrollView {

    public interface BACKGROUND_COLOR{
        String TRANSPARENT = "131423";
    }

    private View titleView;
    /**
     * Six hex RGB digits placed after the alpha prefix from alphaHex to form a #AARRGGBB string.
     */
    private String colorSuffix;
    /**
     * Scroll offset at which the alpha reaches its cap; it stays 0 until a setter runs.
     */
    private int fadeDistance = 0;
    private int showedHeight = 0; //ScrollView显示的高度

    private int lastScrollY = 0;			  //记录上一次的Y
    /**
     * Horizontal touches that start within this many content pixels of the top can be left
     * unconsumed.
     */
    private int catchEventHeight = 0; 	//需要拦截事件的高度

    private float downX = 0;
    private float downY = 0;
    private boolean horizontalScroll = false; //滑动方向

    /** ScrollView的背景色 */
    private View backgroundView;
    private String fixedColor;

    /** 渐变色 */
    private boolean useGradient = false;
    private String gradientStartColor;
    private String gradientEndColor;

    private OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener{
        void onScroll(int l, int t, int oldl, int oldt);
    }

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 设置标题栏的颜色提示 */
    public void setTitleBar(View _titleView) {
        // Fades the title over one screen width of scrolling, using a fixed color suffix.
        this.setSolidColor(_titleView, "ED58F4", AppInfo.screenWidth);
    }

    /**
     * @param _uiView          颜色背景
     * @param startColorSuffix 渐变开始RGB
     * @param endColorSuffix   渐变结束RGB
     */
    public void setGradientColors(View _uiView, String startColorSuffix, String endColorSuffix) {
        // Switches onScrollChanged to the gradient path; setSolidColor does not reset this flag.
        useGradient = true;
        titleView = _uiView;
        gradientStartColor = startColorSuffix;
        gradientEndColor = endColorSuffix;
        fadeDistance = AppInfo.screenWidth;
    }

    public void setSolidColor(View _uiView, String colorSuffix, int fadeDistance) {
        this.titleView = _uiView;
        this.colorSuffix = colorSuffix;
        this.fadeDistance = fadeDistance;
    }

    /** 设置ScrollView的背景色及可见高度 */
    public void setScrollViewShowedHeight(int defaultHeight){
        // The view tints itself and fades over defaultHeight. Because it is a ScrollView, alphaHex
        // caps its alpha at 0.9.
        this.backgroundView = this;
        this.fixedColor = BACKGROUND_COLOR.TRANSPARENT;
        this.showedHeight = defaultHeight;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener){
        this.scrollListener = listener;
    }

    /** 设置需要拦截事件的高度 */
    public void setCatchEventHeight(int catchEventHeight) {
        this.catchEventHeight = catchEventHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if( scrollListener != null ){
            scrollListener.onScroll(l, t, oldl, oldt);
        }

        // A layout that is still null, such as backgroundView before setScrollViewShowedHeight, is
        // skipped inside the apply methods.
        if (useGradient) {
            applyGradient(titleView, t, fadeDistance, gradientStartColor, gradientEndColor);
        } else {
            applySolidColor(titleView, t, fadeDistance, colorSuffix);
        }

        applySolidColor(backgroundView, t, this.showedHeight, fixedColor);

        // Kept for onTouchEvent, which adds it to the touch point to compare against
        // catchEventHeight.
        lastScrollY = t;
    }

    private static void applySolidColor(View layout, int y, int fadeDistance, String eeEE) {
        if (layout != null) {
            // The suffix must be six hex digits, or Color.parseColor throws
            // IllegalArgumentException.
            int alphaColor = Color.parseColor(alphaHex(layout, y, fadeDistance) + eeEE);
            layout.setBackgroundColor(alphaColor);
        }
    }

    private static void applyGradient(View layout, int y, int fadeDistance, String eeEE, String eeee) {
        if (layout != null) {
            String alphaHex = alphaHex(layout, y, fadeDistance);
            int[] colors = new int[]{
                    Color.parseColor(alphaHex + eeEE),
                    Color.parseColor(alphaHex + eeee)
            };

            GradientDrawable drawable;
            // setOrientation and setColors exist from API 16; older levels pass both values to the
            // constructor.
            if (Build.VERSION.SDK_INT >= 16) {
                drawable = new GradientDrawable();
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                drawable.setColors(colors);
            } else {
                drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            }

            layout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns "#" plus two hex alpha digits in proportion to y over fadeDistance: y 150 and
     * fadeDistance 300 give 0.5, then 127, then "#7f". The fraction is capped at 0.9 for
     * ScrollViews and at 1 otherwise. A zero fadeDistance yields Infinity, which the caps bring
     * down. A single hex digit is padded, so 1 becomes "#01".
     */
    public static String alphaHex(View layout, int y, int fadeDistance) {
        if (y <= 0) {
            return "#00";

        } else if (y > 0) {
            float alphaPer = (float) y / fadeDistance;
            if (alphaPer > 0.9 && layout instanceof ScrollView) {
                alphaPer = 0.9f;
            } else if (alphaPer > 1) {
                alphaPer = 1f;
            }
            String alpha16 = Integer.toHexString((int) (alphaPer * 255));
            alpha16 = (alpha16.length() == 1) ? "0" + alpha16 : alpha16;
            return "#" + alpha16;
        } else {
            return "#FF";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if(Math.abs(x-downX)  >= Math.abs(y-downY)){
                    horizontalScroll = true;
                }else{
                    horizontalScroll = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                downY = 0;
                horizontalScroll = false;
                break;
        }
        boolean result = false;
        // Leaves a horizontal move unconsumed when it started inside the catch zone:
        // catchEventHeight 600, scroll 100 and downY 400 give 500 < 600. UP and CANCEL reset downY
        // to 0 above, so they always reach the superclass.
        if(downY >0 &&	downY+lastScrollY < catchEventHeight && horizontalScroll){
            result = false;
        }else{
            try {
                result = super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the coordinates of each event passed through here and assumes a horizontal drag
        // until onTouchEvent measures a move.
        downX = ev.getX();
        downY = ev.getY();
        horizontalScroll = true;
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
