/*
 * Shows a dialog-style popup with a dimming mask, a content view and an input field that has a
 * length limit. textWatcher trims text past maxLength and writes an "n/max" count into countView.
 * dismiss2() animates the close and removes the window 320 ms later. The static click listeners
 * each hold a dialog: the dismiss and close ones only close it, and the confirm one runs
 * confirmListener first.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.text.Editable;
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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PopUpDialog {

	private Context context;
	private View contentView;
	private MyPopupWindow popupWindow;
	private View maskView;
	EditText editText;
	TextWatcher textWatcher = new TextWatcher() {
		private int selectionEnd;
		private int selectionStart;

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// The watcher detaches itself while it edits, so its own deletions do not call
				// afterTextChanged again; it reattaches at the end.
				editText.removeTextChangedListener(textWatcher);
				this.selectionStart = editText.getSelectionStart();
				this.selectionEnd = editText.getSelectionEnd();
				// Each pass deletes the character before the cursor. For example, with a limit of
				// 10, a paste that makes 12 characters with the cursor at 8 deletes the characters
				// at 7 and then 6. The counter then reads "10/10" and the cursor sits at 6.
				while (s.length() > maxLength) {
					s.delete(this.selectionStart - 1, this.selectionEnd);
					this.selectionStart--;
					this.selectionEnd--;
				}
				countView.setText(s.length() + "/" + maxLength);
				editText.setSelection(this.selectionStart);
				editText.addTextChangedListener(textWatcher);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	int maxLength;
    TextView countView;
	private static String emptyText = "";

	/**
	 * ConfirmClickListener calls this with the clicked view before the dialog closes, so it must
	 * be set before confirm is tapped.
	 */
	View.OnClickListener confirmListener;

	class MyPopupWindow extends PopupWindow {

		/**
		 * Window-driven closes are routed into the animated dismiss2(); if that throws, the window
		 * closes immediately.
		 */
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
	 * The mask fades from 0.5 to 0 over 200 ms while the content hides with push_center_out. The
	 * 320 ms delay lets the fade finish before dismissWindow() removes the window.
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
		AppInfo.getUIHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismissWindow();
			}
		}, 320);

	}

	/**
	 * Its dialog field must be set before a click, because onClick calls it directly.
	 */
	static class DismissClickListener implements View.OnClickListener {
		PopUpDialog dialog;

		DismissClickListener() {
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			this.dialog.dismiss2();
		}
	}

	static class ConfirmClickListener implements View.OnClickListener {
		PopUpDialog dialog;

		ConfirmClickListener() {
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// The confirm action runs before the closing animation starts, so it sees the dialog
			// still on screen.
			this.dialog.confirmListener.onClick(v);
			this.dialog.dismiss2();
		}
	}

	static class CloseClickListener implements View.OnClickListener {
		PopUpDialog dialog;

		CloseClickListener() {
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			this.dialog.dismiss2();
		}
	}
}
