/*
 * Builds a full-screen popup that stacks a black mask under a supplied content view, shows it just
 * below an anchor view, and animates both in and out. show() first cancels any pending dismissal
 * and places the window: as a drop-down below API 24, otherwise at the anchor's bottom edge on the
 * activity's decor view. After 50 ms it fades the mask to half opacity and slides the content in.
 * hide() fades both out and schedules the real dismissal 320 ms later through pendingDismiss,
 * which show() removes, so a quick reopen stays open.
 */
package com.bramevo.international.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import java.util.TimerTask;

public class PopMenu {

	private Context context;
	private ViewGroup container;
	private View contentView;
	private MyPopupWindow popupWindow;
	private View maskView;
	/**
	 * Holds the dismissal that hide() last posted, so show() can remove it from the UI handler.
	 */
	private Runnable pendingDismiss;
	static boolean busy = false;

	public void setDismissListener(PopupWindow.OnDismissListener l) {
		popupWindow.setOnDismissListener(l);
	}

	class MyPopupWindow extends PopupWindow {
		public MyPopupWindow(View contentView, int width, int height,
				boolean focusable) {
			super(contentView, width, height, focusable);
		}

		/**
		 * Back presses and outside touches reach this override, so they also get the animated
		 * hide(); if hide() throws, the window closes at once.
		 */
		@Override
		public void dismiss() {
			try {
				hide();
			} catch (Exception e) {
				dismissWindow();
			}
		}

		/**
		 * Goes straight to PopupWindow.dismiss, skipping the animated override; the delayed
		 * runnable and show() use it so they do not loop back into hide().
		 */
		public void dismissWindow() {
			super.dismiss();
		}

		@Override
		public void showAsDropDown(View anchor) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Rect rect = new Rect();
				anchor.getGlobalVisibleRect(rect);
				// The height becomes the space under the anchor's visible bottom, e.g. a 1920 px
				// screen with the anchor bottom at 300 gives 1620 px.
				int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
				setHeight(h);
			}
			super.showAsDropDown(anchor);
			VdsAgent.showAsDropDown((PopupWindow) this, anchor);
		}
	}

	public PopMenu(Context context, View layout) {
		this.context = context;

		container = new FrameLayout(context);
		maskView = new View(context);
		// The mask is fully opaque here; the dimness the user sees comes from the alpha animation
		// in show(), which holds at 0.5.
		maskView.setBackgroundColor(0xff000000);
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				hide();
			}
		});
		contentView = layout;
		contentView.setBackgroundColor(this.context.getResources().getColor(R.color.window_bg_color));
		contentView.setVisibility(View.GONE);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the mask fills the container and the
		// content spans the width at the top, directly under the anchor.
		container.addView(maskView, -1, -1);
		container.addView(contentView, -1, -2);
		popupWindow = new MyPopupWindow(container, -1, -1, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.update();

		busy = false;
	}

	public void show(View gravity) {
		// A null anchor makes show() do nothing.
		if (gravity != null) {
			// Cancels a hide() still in progress, so its 320 ms dismissal cannot close the menu
			// that is about to open.
			AppInfo.getUIHandler().removeCallbacks(pendingDismiss);
			maskView.clearAnimation();
			contentView.clearAnimation();
			if (popupWindow.isShowing()) {
				// Closes directly rather than through dismiss(), which would start the hide
				// animation.
				popupWindow.dismissWindow();
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				popupWindow.showAsDropDown(gravity);
			} else {
				int[] location = new int[2];
				gravity.getLocationOnScreen(location);
				// The y position is the anchor's screen top plus its height, e.g. 200 + 100 gives
				// y = 300, and the window is placed at (0, 300) on the decor view.
				int y = location[1]+gravity.getHeight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					int h = wm.getDefaultDisplay().getHeight();
					// On 7.1 and later the height is set to the display height minus y, so the
					// window ends at the screen bottom.
					popupWindow.setHeight(h-y);
				}
				View decorView = ((Activity) context).getWindow().getDecorView();
				popupWindow.showAtLocation(decorView, 0, 0, y);
				VdsAgent.showAtLocation((PopupWindow) popupWindow, decorView, 0, 0, y);
			}

			// Both views stay hidden during the 50 ms delay, so neither appears before its entry
			// animation starts.
			contentView.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
			AppInfo.getUIHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation anim = new AlphaAnimation(0.0f, 0.5f);
					anim.setDuration(400);
					// 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
					anim.setFillAfter(true);

					maskView.startAnimation(anim);
					maskView.setVisibility(View.VISIBLE);

					contentView.setVisibility(View.VISIBLE);
					Animation ta = AnimationUtils.loadAnimation(context,
							R.anim.push_top_in2);
					contentView.startAnimation(ta);

				}
			}, 50);
		}
	}

	public void hide() {
		AlphaAnimation anim = new AlphaAnimation(0.5f, 0.0f);
		anim.setDuration(200);
		// 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
		anim.setFillAfter(true);
		maskView.startAnimation(anim);

		contentView.setVisibility(View.GONE);
		Animation ta = AnimationUtils.loadAnimation(context, R.anim.push_top_out2);
		contentView.startAnimation(ta);
		// 320 ms leaves time for the 200 ms mask fade to finish before the window is removed.
		pendingDismiss = new Runnable() {
			@Override
			public void run() {
				popupWindow.dismissWindow();
			}
		};
		AppInfo.getUIHandler().postDelayed(pendingDismiss, 320);
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * On any message, hides the menu it holds and clears busy.
	 */
	static final class HideHandler extends Handler {
		PopMenu menu;

		@Override
		public void handleMessage(Message msg) {
			this.menu.hide();
			PopMenu.busy = false;
			super.handleMessage(msg);
		}
	}

	/**
	 * Sends message 1 to the handler, so the hide runs on the handler's thread rather than on the
	 * timer's thread.
	 */
	static final class HideTimerTask extends TimerTask {
		Handler handler;

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			this.handler.sendMessage(message);
		}
	}
}
