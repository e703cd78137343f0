/*
 * Builds a bottom dialog entirely in code: a vertical grey strip holding one white row per item
 * and, 8dp lower, a black cancel row. The `cancelled` flag starts true and only an item tap clears
 * it, just before that tap dismisses the sheet. The single dismiss listener is therefore what
 * tells the caller whether the sheet closed through an item or any other way. The listener must
 * not be null: every item tap and every dismissal call it.
 */
package com.bramevo.international.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;

/**
 * Menu sheet at the bottom of the screen: one row per item and a cancel row under them. A tap on
 * an item reports its index and closes the sheet; cancel, back and a touch outside close it as
 * cancelled.
 */
public class ActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onItemClick(ActionSheet actionSheet, int index);
    }

    /**
     * Starts true, so the cancel row, the back key and a touch outside all reach onDismiss as a
     * cancel. Nothing sets it back to true after an item tap.
     */
    private boolean cancelled = true;

    /**
     * itemColor is the items' text colour; 0 keeps the default.
     */
    public ActionSheet(Context context, String[] items, int itemColor, final ActionSheetListener listener) {
        super(context);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The grey shows through the 1px bottom margins between the white rows as dividers, and
        // through the 8dp gap above the cancel row.
        content.setBackgroundColor(Color.parseColor("#EEEEEE"));
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView row = createRow(context, items[i], itemColor);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before dismiss() so the dismiss listener, which runs afterwards,
                    // reports isCancel false. The caller gets onItemClick first and then
                    // onDismiss.
                    cancelled = false;
                    listener.onItemClick(ActionSheet.this, index);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A raw pixel, not dp, so the divider is one pixel thick on every density.
            lp.bottomMargin = 1;
            content.addView(row, lp);
        }
        // Colour 0 makes createRow fall back to black, so the cancel row ignores itemColor.
        TextView cancelRow = createRow(context, context.getString(R.string.biao_v4_cancel), 0);
        cancelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes through the dialog's cancel path and leaves `cancelled` true, so
                // onDismiss reports true.
                cancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dip2px(context, 8);
        content.addView(cancelRow, lp);
        setContentView(content);

        Window window = getWindow();
        // Drops the dialog's default frame so that only the grey strip is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView so the window spans the full screen width and is only as tall
        // as its rows, anchored to the bottom by the gravity above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        // The only place the listener's onDismiss is called; it covers every way the dialog can
        // close.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss(ActionSheet.this, cancelled);
            }
        });
    }

    /**
     * Gives every row 16sp centred text on white with 14dp padding on all sides. A colour of 0
     * means black, so fully transparent black (0x00000000) cannot be chosen as a text colour.
     */
    private static TextView createRow(Context context, String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(color != 0 ? color : Color.BLACK);
        row.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dip2px(context, 14);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
