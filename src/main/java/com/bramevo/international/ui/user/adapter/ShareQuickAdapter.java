/*
 * Binds each SharedEntity into the item_shared layout by setting its image resource and title.
 * convert casts every item, so the data list must hold only SharedEntity objects.
 */
package com.bramevo.international.ui.user.adapter;

import com.bramevo.international.R;
import com.bramevo.international.ui.user.model.SharedEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ShareQuickAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindShareItem(helper, (SharedEntity) item);
    }

    public ShareQuickAdapter(List data) {
        super(R.layout.item_shared, data);
    }

    protected void bindShareItem(final BaseViewHolder baseViewHolder, SharedEntity sharedEntity) {
        baseViewHolder.setImageResource(R.id.img_item, sharedEntity.getResId());
        baseViewHolder.setText(R.id.tv_item, sharedEntity.getTitle());

    }
}
