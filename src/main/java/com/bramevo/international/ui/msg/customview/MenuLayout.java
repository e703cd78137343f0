/*
 * Builds one full-width TextView row per string, inflated from a layout and stacked vertically.
 * Each row's click handler keeps its own index and passes it, with the clicked view, to the
 * listener set through setmListener.
 */
package com.bramevo.international.ui.msg.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;

import java.util.List;

/**
 * A vertical list of text menu items (the content of a PopMenu); a tap reports the item's index.
 */
public class MenuLayout extends LinearLayout {

    public interface MenuItemListener {
        void onMenuItemClick(View view, int position);
    }

    /**
     * May be null: clicks are then ignored.
     */
    private MenuItemListener listener;

    public MenuLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setMenuItems(List<String> items) {
        // Clearing first means a repeated call replaces the rows instead of appending to them.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // The anonymous listener needs a final copy of the loop index.
            final int position = i;
            TextView item = (TextView) View.inflate(getContext(), R.layout.item_msg_menu, null);
            item.setText(items.get(i));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // items.
                    if (listener != null) {
                        listener.onMenuItemClick(v, position);
                    }
                }
            });
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setmListener(MenuItemListener listener) {
        this.listener = listener;
    }
}
