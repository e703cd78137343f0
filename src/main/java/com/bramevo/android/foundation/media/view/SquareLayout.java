/*
 * A FrameLayout whose measured size is always square, with each side equal to the width the parent
 * allows.
 */
package com.bramevo.android.foundation.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 这是一个自定义View
 * 继承自FrameLayout
 * 该类表示：这是一个正方形
 * 高度和宽度相等
 */
public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这里需要注意  测量的时候宽度和高度设置成一样的
        //在非精准测量的情况的情况下  默认宽度是自身控件的宽度

        //正方形：宽度等于高度
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //根据控件的实际大小  在父控件进行测量的时候  给子控件一个模式   指定大小   指定的大小是子控件的实际大小
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        //将规则重新制定好   之后再重新的进行测量   heightMeasureSpec和widthMeasureSpec大小相同
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}
