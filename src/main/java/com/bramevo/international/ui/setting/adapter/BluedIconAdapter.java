/*
 * Shows a grid or list of icons, each drawn from a resource id. The checked icon has its
 * background fully shown, and every other icon has its background hidden.
 */
package com.bramevo.international.ui.setting.adapter;

import android.util.Log;

import com.bramevo.international.R;
import com.bramevo.international.ui.setting.model.BluedIcon;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BluedIconAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public static final String TAG = BluedIconAdapter.class.getSimpleName();

    public BluedIconAdapter(List data) {
        super(R.layout.item_blued_icon, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every data item must be a BluedIcon, or the cast throws ClassCastException.
        BluedIcon icon = (BluedIcon) item;
        bindIcon(helper, icon);
    }

    protected void bindIcon(BaseViewHolder holder, BluedIcon icon) {
        holder.setImageResource(R.id.img_icon, icon.getIconResourceId());
        if (icon.isChecked()) {
            Log.d(TAG, "isChecked");
            // mutate gives this view its own drawable state, so the alpha change does not spread
            // to other views that use the same background resource. The value 255 is fully opaque
            // and 0 is fully transparent.
            holder.getView(R.id.img_icon).getBackground().mutate().setAlpha(255);
        } else {
            holder.getView(R.id.img_icon).getBackground().mutate().setAlpha(0);
        }

    }

}
