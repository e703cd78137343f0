package com.bramevo.international.customview;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.R;

/**
 * Popup dialog with a mask and centered content. dismiss2() closes it with animation.
 */
public class PopUpDialog {

	private Context context;
	private View contentView;
	private MyPopupWindow popupWindow;
	private View maskView;
	EditText editText;
	TextWatcher textWatcher;
	int maxLength;
    TextView countView;
	private static String emptyText = "";

	View.OnClickListener confirmListener;

	/**
	 * dismiss() routes to dismiss2() for the animated close. If it throws, the window is closed at
	 * once.
	 */
	class MyPopupWindow extends PopupWindow {

		@Override
		public void dismiss() {
			try {
				dismiss2();
			} catch (Exception e) {
				dismissWindow();
			}
		}

		public void dismissWindow() {
			super.dismiss();
		}

	}

	/**
	 * The mask fades from 0.5 to 0 over 200 ms and the content animates out. The window closes
	 * after 320 ms.
	 */
	public void dismiss2() {
		AlphaAnimation anim = new AlphaAnimation(0.5f, 0.0f);
		anim.setDuration(200);
		// 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
		anim.setFillAfter(true);
		maskView.startAnimation(anim);

		contentView.setVisibility(View.GONE);
		Animation ta = AnimationUtils.loadAnimation(context, R.anim.push_center_out);
		contentView.startAnimation(ta);
		AppInfo.k().postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismissWindow();
			}
		}, 320);

	}

}
