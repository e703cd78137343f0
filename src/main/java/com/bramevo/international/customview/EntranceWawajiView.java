/*
 * Same entrance queue and animation as EntranceNormalLayout, shown with the item_entrance_wawaji
 * layout.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.bramevo.international.R;

public class EntranceWawajiView extends EntranceNormalLayout {


    public EntranceWawajiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntranceWawajiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from the parent constructor before this subclass's own fields are set, so it only
     * uses inherited state.
     */
    @Override
    public void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_entrance_wawaji, this);
    }
}
