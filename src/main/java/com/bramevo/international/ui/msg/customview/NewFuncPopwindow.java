package com.bramevo.international.ui.msg.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.customview.HoleRelativeLayout;

/**
 * A one-time guide to a new function: the whole window dimmed except a hole over the control
 * (setRoundRect), and a tip text under the hole. A tap anywhere closes it.
 */
public class NewFuncPopwindow extends PopupWindow {
    private final HoleRelativeLayout holeLayout;
    private final TextView tipView;

    /**
     * width: the tip's width (a pixel size or a LayoutParams constant).
     */
    public NewFuncPopwindow(Activity activity, int width, CharSequence tip) {
        super(new HoleRelativeLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holeLayout = (HoleRelativeLayout) getContentView();
        tipView = (TextView) View.inflate(activity, R.layout.pop_new_func_tip, null);
        tipView.setText(tip);
        holeLayout.addView(tipView, new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        holeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRoundRect(HoleRelativeLayout.RoundRect roundRect) {
        holeLayout.setRoundRect(roundRect);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        params.topMargin = (int) (roundRect.top + roundRect.height);
        tipView.setLayoutParams(params);
    }

    /**
     * Shows the guide over parent; the tip starts at x. The given dot (the control's "new" mark)
     * goes away with the guide.
     */
    public void showAnchoredTo(View parent, int x, int y, final View dot) {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dot.setVisibility(View.GONE);
            }
        });
        showAt(parent, x, y);
    }

    /**
     * Shows the guide over parent, the tip at x and under the hole (every caller sets the hole
     * first, so y is not needed).
     */
    public void showAt(View parent, int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        params.leftMargin = x;
        tipView.setLayoutParams(params);
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }
}
