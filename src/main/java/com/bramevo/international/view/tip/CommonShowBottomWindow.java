package com.bramevo.international.view.tip;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;

import com.bramevo.international.customview.ActionSheet;

/**
 * Opens menu sheets at the bottom of the screen.
 */
public class CommonShowBottomWindow {

    public static void showActionSheet(FragmentActivity activity, String[] items,
                                       ActionSheet.ActionSheetListener listener) {
        new ActionSheet(activity, items, 0, listener).show();
    }

    /**
     * itemColor is the items' text colour as "#RRGGBB".
     */
    public static void showActionSheet(FragmentActivity activity, String[] items, String itemColor,
                                       ActionSheet.ActionSheetListener listener) {
        new ActionSheet(activity, items, Color.parseColor(itemColor), listener).show();
    }
}
