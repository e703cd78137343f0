/*
 * ViewPager that takes over horizontal swipes only on one side of a horizontal split line: above
 * it when isRightPage is set, below it otherwise. All other gestures follow normal ViewPager
 * interception.
 */
package com.bramevo.international.ui.user.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bramevo.android.core.AppInfo;

public class RegionalScrollViewPage extends ViewPager {

    private float downX = 0; 			// 下落x轴坐标
    private float downY = 0; 			// 下落y轴坐标

    private float splitY = 0;
    private boolean isRightPage;		// 是否右侧页面


    public RegionalScrollViewPage(Context context) {
        super(context);
        init();
    }

    public RegionalScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The default split sits at three fifths of AppInfo.screenHeight, for example 1152 for
        // 1920.
        splitY = AppInfo.screenHeight * 3 / 5;
        isRightPage = false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as horizontal when its X distance from the down point is greater
                // than its Y distance. Returning true claims the gesture before the superclass
                // sees it.
                if( (isRightPage && downY < splitY && Math.abs(x-downX) > Math.abs(y-downY))
                        || (downY > splitY && !isRightPage && Math.abs(x-downX) > Math.abs(y-downY)) ){
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        boolean ret = false;
        try {
            // These two exceptions from the superclass are dropped, and the event is then not
            // intercepted.
            ret = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e){
        }
        return ret;
    }

    /** 设置碰触区域分割线 */
    public void setSplitLine(float splitY, boolean isRightPage){
        this.splitY = splitY;
        this.isRightPage = isRightPage;
    }
}
