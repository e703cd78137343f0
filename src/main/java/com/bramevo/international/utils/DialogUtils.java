/*
 * Builds and shows a custom alert dialog with a title, up to two message lines and up to three
 * text buttons, and routes button taps to a caller-supplied listener. Callers configure it through
 * the chained setters, then showWithActions stores the button texts and listener and builds the
 * dialog. Each tap dismisses the dialog before calling the matching listener method. Any part
 * whose text is null or blank is hidden.
 */
package com.bramevo.international.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DialogUtils implements View.OnClickListener {
    private final int blueColor = Color.parseColor("#157efb");
    private final int darkColor = Color.parseColor("#333333");

    private Context context;

    /**
     * Holds only the most recent dialog. Calling showWithActions again replaces it, and dismiss
     * then cancels only the newer one.
     */
    private Dialog dialog;
    private String title;
    private String leftText;
    private String rightText;
    private String middleText;
    private CharSequence message;
    private CharSequence subMessage;

    // 按钮颜色，默认蓝色
    private int leftColor = blueColor;
    private int middleColor = blueColor;
    private int rightColor = blueColor;

    // 标题和信息颜色，默认黑色
    private int titleColor = darkColor;
    private int messageColor = darkColor;

    /**
     * While this is false, neither the back key nor an outside tap can close the dialog, so only a
     * button or dismiss() does.
     */
    private boolean cancelable = false;//dialog是否可以取消
    private OnListener listener = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public DialogUtils(Context context) {
        this.context = context;
    }

    public DialogUtils setTitleAndMessage(String title, String message) {
        this.title = title;
        this.message = message;
        return this;
    }

    public DialogUtils setActionColors(String leftColor, String middleColor, String rightColor) {
        // A null or empty string falls back to the default. Any other value must be a colour
        // Color.parseColor accepts, such as "#ff0000", or it throws IllegalArgumentException.
        this.leftColor = TextUtils.isEmpty(leftColor) ? blueColor : Color.parseColor(leftColor);
        this.middleColor = TextUtils.isEmpty(middleColor) ? blueColor : Color.parseColor(middleColor);
        this.rightColor = TextUtils.isEmpty(rightColor) ? blueColor : Color.parseColor(rightColor);
        return this;
    }

    /**
     * Builds and shows a fresh dialog on every call. Pass null or a blank string for a button to
     * hide it.
     */
    public void showWithActions(String left, String right, OnListener listener) {
        this.leftText = left;
        this.rightText = right;
        this.listener = listener;
        buildDialog();
    }

    private void buildDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_cancel_action_two, null);
        builder.setView(layout);

        TextView tvMessage = (TextView) layout.findViewById(R.id.dialog_message1);
        tvMessage.setText(message);
        tvMessage.setTextColor(messageColor);

        TextView tvMessage2 = (TextView) layout.findViewById(R.id.dialog_message2);
        // The second message line is shown only when it has text; otherwise GONE removes it from
        // the layout.
        if (!TextUtils.isEmpty(subMessage)) {
            tvMessage2.setVisibility(View.VISIBLE);
            tvMessage2.setText(subMessage);
            tvMessage2.setTextColor(messageColor);
        } else {
            tvMessage2.setVisibility(View.GONE);
        }

        TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_title);
        // A title such as "  " counts as missing, because the text is trimmed before the check.
        if (title == null || "".equals(title.trim())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            tvTitle.setTextColor(titleColor);
        }

        LinearLayout leftLayout = (LinearLayout) layout.findViewById(R.id.dialog_left_layout);
        // The left and middle buttons hide their whole wrapper layout, while the right button
        // hides only its own TextView.
        if (leftText == null || TextUtils.isEmpty(leftText.trim())) {
            leftLayout.setVisibility(View.GONE);
        } else {
            leftLayout.setVisibility(View.VISIBLE);

            TextView leftAction = (TextView) layout.findViewById(R.id.dialog_action_left);
            leftAction.setText(leftText);
            leftAction.setTextColor(leftColor);
            leftAction.setOnClickListener(this);
        }

        LinearLayout mddlLayout = (LinearLayout) layout.findViewById(R.id.dialog_middle_layout);
        if (middleText == null || TextUtils.isEmpty(middleText.trim())) {
            mddlLayout.setVisibility(View.GONE);
        } else {
            mddlLayout.setVisibility(View.VISIBLE);

            TextView mddlAction = (TextView) layout.findViewById(R.id.dialog_action_middle);
            mddlAction.setText(middleText);
            mddlAction.setTextColor(middleColor);
            mddlAction.setOnClickListener(this);
        }

        TextView rightAction = (TextView) layout.findViewById(R.id.dialog_action_right);
        if (rightText == null || TextUtils.isEmpty(rightText.trim())) {
            rightAction.setVisibility(View.GONE);
        } else {
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setText(rightText);
            rightAction.setTextColor(rightColor);
            rightAction.setOnClickListener(this);
        }

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // AlertDialog sets this flag when its content has no text editor, which keeps the soft
        // keyboard from using the window. Clearing it lets the inflated layout take keyboard
        // input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
        // Reports the shown dialog to the GrowingIO agent after show().
        VdsAgent.showDialog(dialog);
    }

    public void dismiss() {
        if (dialog != null) {
            // This uses cancel() rather than dismiss(), so a cancel listener also fires if one is
            // set.
            dialog.cancel();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The dialog closes on every tap, even with no listener. Ids other than the three buttons
        // call nothing.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.dialog_action_left:
                listener.onLeftClick();
                break;
            case R.id.dialog_action_middle:
                listener.onMiddleClick();
                break;
            case R.id.dialog_action_right:
                listener.onRightClick();
                break;
        }
    }

    public interface OnListener {
        void onRightClick();

        void onMiddleClick();

        void onLeftClick();
    }
}
