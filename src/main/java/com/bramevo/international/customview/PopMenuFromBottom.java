/*
 * Shows a bottom action sheet: a translucent mask fills a RelativeLayout, and the supplied content
 * view is pinned to its bottom. The static show() builds the menu, wires the given view ids to an
 * ActionSheetListener, and opens it. showMenu() and hideMenu() run paired fade and slide
 * animations, and PopMenuListener hears onShown or onHidden when the mask fade ends. The hiding
 * flag links them: hideMenu() sets it and posts a dismissal after 320 ms that acts only if the
 * flag is still set, and showMenu() clears it. Item clicks close the sheet first and report the
 * clicked id 200 ms later.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PopMenuFromBottom {
    /**
     * Stays null unless setActionListener is called with a non-null ids array.
     */
    private ActionSheetListener actionListener;
    private Context context;
    private ViewGroup container;
    private View contentView;
    private View maskView;
    private MyPopupWindow popupWindow;

    public interface ActionSheetListener {
        void onItemClick(int id);
    }

    class MyPopupWindow extends PopupWindow {
        public MyPopupWindow(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
            // A ColorDrawable of 0 is fully transparent, so only the mask's own colour dims the
            // screen.
            setBackgroundDrawable(new ColorDrawable(0));
            setTouchable(true);
            setOutsideTouchable(true);
            update();
        }

        @Override
        public void update() {
            super.update();
        }

        /**
         * Window-driven closes, such as the back key or an outside touch, go through the animated
         * hideMenu(); if it throws, the window closes at once.
         */
        @Override
        public void dismiss() {
            try {
                PopMenuFromBottom.this.hideMenu();
            } catch (Exception e) {
                dismissWindow();
            }
        }

        /**
         * Reaches PopupWindow.dismiss without the animated override; the delayed runnable and
         * showMenu() use it.
         */
        public void dismissWindow() {
            super.dismiss();
        }
    }

    public interface PopMenuListener {
        void onHidden();

        void onShown();
    }

    private static boolean busy = false;
    private PopMenuListener menuListener;
    /**
     * True from hideMenu() until the next showMenu(). It gates both the delayed dismissal and
     * repeated mask taps.
     */
    private boolean hiding = false;

    public void setContentColor(int color) {
        this.contentView.setBackgroundColor(color);
    }

    /**
     * Builds a new sheet on each call, wires the ids, and opens it; the caller keeps no reference
     * to it.
     */
    public static void show(Context context, View contentView, int[] ids, ActionSheetListener actionListener) {
        PopMenuFromBottom pmfb = new PopMenuFromBottom(context, contentView);
        pmfb.setActionListener(actionListener, ids);
        pmfb.showMenu();
    }

    public void showMenu() {
        // Clearing the flag first means a dismissal still pending from an earlier hideMenu() will
        // do nothing.
        this.hiding = false;
        this.maskView.clearAnimation();
        this.contentView.clearAnimation();
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismissWindow();
        }
        int statusBarOffset = StatusBarHelper.getStatusBarHeight(context);
        // Bottom and centre gravity with a y offset of the status bar height. maskView is passed
        // as the parent view.
        popupWindow.showAtLocation(maskView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, statusBarOffset);
        VdsAgent.showAtLocation((PopupWindow) popupWindow, maskView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, statusBarOffset);
        // The mask fades from 0 to full alpha over 400 ms. Its colour is translucent black, so at
        // full alpha it still shows what lies beneath.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(400);
        anim.setFillAfter(true);
        this.maskView.startAnimation(anim);
        // onShown fires when the 400 ms mask fade ends, not when the window first appears.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (PopMenuFromBottom.this.menuListener != null) {
                    PopMenuFromBottom.this.menuListener.onShown();
                }
            }
        });
        this.contentView.setVisibility(View.VISIBLE);
        this.contentView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.pop_down_in));
    }

    public void hideMenu() {
        this.hiding = true;
        // The fade out lasts 200 ms, and onHidden fires when it ends, before the window itself is
        // dismissed.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (PopMenuFromBottom.this.menuListener != null) {
                    PopMenuFromBottom.this.menuListener.onHidden();
                }
            }
        });
        this.maskView.startAnimation(anim);
        this.contentView.setVisibility(View.GONE);
        this.contentView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.pop_down_out));
        // The 320 ms wait covers the 200 ms fade, so the window is removed only after the
        // animation has finished.
        AppInfo.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A showMenu() within the 320 ms keeps the window open.
                if (PopMenuFromBottom.this.hiding) {
                    PopMenuFromBottom.this.popupWindow.dismissWindow();
                }
            }
        }, 320);
    }

    public PopMenuFromBottom(Context context, View content) {
        this.context = context;
        this.container = new RelativeLayout(context);
        this.maskView = new View(context);
        this.maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Ignores taps while a hide is already under way, so the animations are not
                // restarted.
                if (!PopMenuFromBottom.this.hiding) {
                    PopMenuFromBottom.this.hideMenu();
                }
            }
        });
        this.contentView = content;
        this.contentView.setVisibility(View.GONE);
        this.container.addView(this.maskView, -1, -1);
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which keeps the content at the bottom of
        // the container.
        contentParam.addRule(12);
        this.container.addView(this.contentView, contentParam);
        // The window spans the full width and wraps its height.
        this.popupWindow = new MyPopupWindow(this.container, -1, -2, true);
        // With clipping off, the window may be placed past the screen edges, which matters for the
        // status-bar y offset.
        this.popupWindow.setClippingEnabled(false);
        this.maskView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        busy = false;
    }

    /**
     * With null ids, nothing is wired and the listener is not stored. Ids not found in the
     * container are skipped. A null listener leaves the wired views doing nothing on click.
     */
    public void setActionListener(ActionSheetListener listener, int[] ids) {
        if (ids != null) {
            this.actionListener = listener;
            for (int i = 0; i < ids.length; i++) {
                final View idView = this.container.findViewById(ids[i]);
                if (idView != null) {
                    idView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            if (PopMenuFromBottom.this.actionListener != null) {
                                // The sheet starts closing first, and onItemClick runs 200 ms
                                // later, once the mask fade has ended, with the id of the clicked
                                // view.
                                PopMenuFromBottom.this.hideMenu();
                                AppInfo.getUIHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PopMenuFromBottom.this.actionListener.onItemClick(idView.getId());
                                    }
                                }, 200);
                            }
                        }
                    });
                }
            }
        }
    }
}
