/*
 * Builds the row in code: a 24dp icon, a label with weight 1 that takes the leftover width, then
 * the right text and the arrow pushed to the end. The right text switches between count mode and
 * badge mode. Badge mode saves the text colours into countTextColors, and count mode restores them
 * and clears the saved copy, so moving between the modes keeps the count colour.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.similarity.utils.DensityUtils;

/**
 * Settings row: an icon, a label, a text on the right (a count, or a red badge) and an arrow.
 */
public class IconTextArrowLayout extends LinearLayout {

    protected ImageView iconView;
    protected TextView midTextView;
    private TextView rightTextView;
    private ImageView rightIconView;
    /**
     * Non-null only between a badge call and the next count call. A count style applied in that
     * interval loses its colour when the count text restores this saved copy.
     */
    private ColorStateList countTextColors;

    public IconTextArrowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextArrowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 12dp serves as the row padding and as the gap to the right of the icon.
        int padding = DensityUtils.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int iconSize = DensityUtils.dip2px(context, 24);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = padding;
        addView(iconView, iconParams);

        midTextView = new TextView(context);
        midTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        midTextView.setTextColor(Color.BLACK);
        // Width 0 with weight 1 lets the label take all the leftover width and push the right text
        // and arrow to the end.
        addView(midTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A layout may give the label as android:text.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // getText gives null when no text attribute is set, which leaves the label empty.
        midTextView.setText(attributes.getText(0));
        attributes.recycle();

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightTextView.setTextColor(Color.GRAY);
        rightTextView.setGravity(Gravity.CENTER);
        addView(rightTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rightIconView = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = DensityUtils.dip2px(context, 8);
        addView(rightIconView, arrowParams);
    }

    public void setLeftIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMidText(int resId) {
        midTextView.setText(resId);
    }

    public void setMidText(String text) {
        midTextView.setText(text);
    }

    public void setMidTextStyle(int styleResId) {
        TextViewCompat.setTextAppearance(midTextView, styleResId);
    }

    public void setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
    }

    public void setRightCountText(String text) {
        // Removes the badge's background and padding so the count shows as plain text.
        rightTextView.setBackground(null);
        // Restores the colours saved before the first badge call. Clearing the copy lets the next
        // badge call save afresh.
        if (countTextColors != null) {
            rightTextView.setTextColor(countTextColors);
            countTextColors = null;
        }
        rightTextView.setPadding(0, 0, 0, 0);
        rightTextView.setText(text);
    }

    public void setRightCountTextStyle(int styleResId) {
        TextViewCompat.setTextAppearance(rightTextView, styleResId);
    }

    /**
     * Shows text (e.g. "99+") as a red badge.
     */
    public void setRightBadgeText(String text) {
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        // A 9dp radius is half of the 18dp minimum width set below.
        badge.setCornerRadius(DensityUtils.dip2px(getContext(), 9));
        rightTextView.setBackground(badge);
        // Saved only once: a second badge call in a row would otherwise save white as the count
        // colour.
        if (countTextColors == null) {
            countTextColors = rightTextView.getTextColors();
        }
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setMinWidth(DensityUtils.dip2px(getContext(), 18));
        int horizontalPadding = DensityUtils.dip2px(getContext(), 5);
        int verticalPadding = DensityUtils.dip2px(getContext(), 1);
        rightTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        rightTextView.setText(text);
    }

    /**
     * Shows a count as a red badge.
     */
    public void setRightBadgeText(int count) {
        // Shows the number as it is, e.g. 5 becomes "5" and 150 becomes "150"; no "99+" cap is
        // applied here.
        setRightBadgeText(String.valueOf(count));
    }

    public void setRightTextVisibility(int visibility) {
        // Applies to the right text in either mode.
        rightTextView.setVisibility(visibility);
    }
}
