package com.bramevo.international.ui.find.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An item of the find list: its type picks the row layout, its span size the number of grid
 * columns it takes.
 */
public class MultiBaseItem implements MultiItemEntity {

    /** Which section of the find list a row of users belongs to. */
    public enum DataType {
        NEARBY_USER_DATA, NEW_USER_DATA
    }

    private final int itemType;
    private final int spanSize;

    public MultiBaseItem(int itemType, int spanSize) {
        this.itemType = itemType;
        this.spanSize = spanSize;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }
}
