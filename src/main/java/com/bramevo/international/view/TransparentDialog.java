/*
 * Full-screen translucent guide dialog that cannot be closed by the back key or an outside touch,
 * only by its got-it button, which writes false to the chat-room guide preference and dismisses.
 * After inflating its layout in onCreate, it sizes and places the icon, the hint text and the
 * button as fixed fractions of AppInfo.screenWidth and screenHeight. The layout steps edit the
 * views' existing layout params in place before the first layout pass. The text step reads the
 * icon height, so layoutIcon must run before layoutPressTextView.
 */
package com.bramevo.international.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedPreferences;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TransparentDialog extends Dialog {

    private ImageView iconView;
    private LinearLayout layoutContainer;
    private TextView pressTextView;
    private TextView gotItView;

    public TransparentDialog(@NonNull Context context) {
        super(context, R.style.TranslucentBackground);
        setCancelable(false);

        // Applied in the constructor so the window is translucent before content is set or shown.
        StatusBarHelper.setTranslucentStatus(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_room_guide_dialog);

        iconView = (ImageView) findViewById(R.id.dialog_icon);
        layoutContainer = (LinearLayout) findViewById(R.id.dialog_layout_item);
        pressTextView = (TextView) findViewById(R.id.dialog_press);
        gotItView = (TextView) findViewById(R.id.got_it);

        gotItView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                BluedPreferences.setChatRoomGuideShow(false);
                dismiss();
            }
        });

        // The casts in these steps expect the container and button to sit in a RelativeLayout and
        // the icon and text in a LinearLayout; any other parent type throws ClassCastException.
        layoutContainer();
        layoutIcon();
        layoutPressTextView();
        layoutGotItImageView();

    }

    private void layoutContainer() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
        // E.g. screenHeight 1920 gives a top margin of 620 px (620.16 truncated).
        layoutParams.topMargin = (int) (AppInfo.screenHeight * 0.323);
    }

    private void layoutIcon() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        // Square icon at 18.2% of screen width, e.g. width 1080 gives 196 px per side and a 43 px
        // left margin.
        layoutParams.width = (int) (AppInfo.screenWidth * 0.182);
        layoutParams.height = (int) (AppInfo.screenWidth * 0.182);
        layoutParams.leftMargin = (int) (AppInfo.screenWidth * 0.04);
    }

    private void layoutPressTextView() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pressTextView.getLayoutParams();
        layoutParams.width = (int) (AppInfo.screenWidth * 0.734);
        // Height follows width, e.g. screen width 1080 gives 792 by 338 px, a top margin of 99 px
        // from a 196 px icon, and padding of 83 px left and 104 px top.
        layoutParams.height = (int) (layoutParams.width * 0.428);
        layoutParams.topMargin = (int) (iconView.getLayoutParams().height * 0.51);
        pressTextView.setPadding((int) (layoutParams.width * 0.106),(int) (layoutParams.height * 0.31), 0, 0);
        // Size is in sp, so it scales with the user's font setting rather than with the screen
        // fractions above.
        pressTextView.setTextSize(16);
    }

    private void layoutGotItImageView(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gotItView.getLayoutParams();
        layoutParams.width = (int) (AppInfo.screenWidth * 0.408);
        // E.g. a 1080 by 1920 screen gives 440 by 135 px with a 268 px top margin.
        layoutParams.height = (int) (layoutParams.width * 0.307);
        layoutParams.topMargin = (int) (AppInfo.screenHeight * 0.14);
        gotItView.setTextSize(19);
    }
}
