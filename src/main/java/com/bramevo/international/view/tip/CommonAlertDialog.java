/*
 * Static helpers that build and mostly show AppCompat alert dialogs, plus two password-grid
 * listeners. Most builders follow one pattern: a title and optional custom view, a positive button
 * fed by the "right" text and listener, and a negative one fed by the "left" pair. Each label
 * falls back to the localized OK or Cancel string when its text is null or empty. A message is
 * added only when non-empty, then the dialog is shown and reported to VdsAgent. Variants differ in
 * button count, whether the dialog is returned or shown, and how outside touch is handled.
 */
package com.bramevo.international.view.tip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.adapter.AlertDialogItemClickListener;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.model.DialogWith6PW;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jungly.gridpasswordview.GridPasswordView;

public class CommonAlertDialog {

    /**
     * Same dialog as showDialog, then recolors the buttons; the color arguments are color resource
     * ids, and 0 leaves a button's default color.
     */
    public static void showDialogWithButtonColors(Context context, View v,
                                                  String title, String message, String leftButtonText,
                                                  String rightButtonText, DialogInterface.OnClickListener rightClick,
                                                  DialogInterface.OnClickListener leftClick,
                                                  DialogInterface.OnCancelListener dialogDismiss, boolean needDismiss, int positiveColorRes, int negativeColorRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setView(v);

        // Right text and rightClick go to the positive button, left ones to the negative; e.g. a
        // null rightButtonText yields the localized OK label.
        builder.setPositiveButton(StringDealwith
                .isNullOrEmpty(rightButtonText) ? context.getResources()
                .getString(R.string.biao_v4_ok) : rightButtonText,
                rightClick);
        builder.setNegativeButton(StringDealwith
                .isNullOrEmpty(leftButtonText) ? context.getResources()
                .getString(R.string.biao_v4_cancel) : leftButtonText,
                leftClick);
        // 设置对话框是可取消的
        builder.setCancelable(needDismiss);
        // 设置对话框是可取消的 监听事件
        builder.setOnCancelListener(dialogDismiss);

        // A null or empty message leaves the builder without one, so only the title and view
        // appear.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.create();
        // needDismiss drives both back-key cancel and outside-touch cancel; the cancel listener
        // runs for either.
        dialog.setCanceledOnTouchOutside(needDismiss);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

        // Buttons exist only once the dialog is shown, so the lookup must follow show(). The
        // framework constants hold the same values as DialogInterface.BUTTON_POSITIVE and
        // BUTTON_NEGATIVE, so they work with the support dialog.
        Button positive = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        Button negative = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        if (positiveColorRes != 0) {
            positive.setTextColor(ContextCompat.getColor(context, positiveColorRes));
        }
        if (negativeColorRes != 0) {
            negative.setTextColor(ContextCompat.getColor(context, negativeColorRes));
        }
    }

    /**
     * Shows the dialog without returning it, so it can only be closed through its buttons, or by
     * the back key and outside touch as needDismiss allows.
     */
    public static void showDialog(Context context, View v, String title,String message,
                                  String leftButtonText, String rightButtonText,
                                  DialogInterface.OnClickListener rightClick, DialogInterface.OnClickListener leftClick,
                                  DialogInterface.OnCancelListener dialogDismiss,boolean needDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setView(v).setPositiveButton(StringDealwith.isNullOrEmpty(rightButtonText)
                ? context.getResources().getString(R.string.biao_v4_ok) : rightButtonText
                , rightClick).setNegativeButton(StringDealwith
                        .isNullOrEmpty(leftButtonText) ? context.getResources()
                        .getString(R.string.biao_v4_cancel) : leftButtonText
                , leftClick)
        // 设置对话框是可取消的
        .setCancelable(needDismiss)
        // 设置对话框是可取消的 监听事件
        .setOnCancelListener(dialogDismiss);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        AlertDialog dialog= builder.create();
        dialog.setCanceledOnTouchOutside(needDismiss);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

    }

    /**
     * Builds the same dialog as showDialog but returns it unshown, with outside-touch cancel not
     * set; the caller must call show().
     */
    public static AlertDialog createDialog(Context context, View v, String title,String message,
                                  String leftButtonText, String rightButtonText,
                                  DialogInterface.OnClickListener rightClick, DialogInterface.OnClickListener leftClick,
                                  DialogInterface.OnCancelListener dialogDismiss,boolean needDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setView(v).setPositiveButton(StringDealwith.isNullOrEmpty(rightButtonText)
                                ? context.getResources().getString(R.string.biao_v4_ok) : rightButtonText
                        , rightClick).setNegativeButton(StringDealwith
                                .isNullOrEmpty(leftButtonText) ? context.getResources()
                                .getString(R.string.biao_v4_cancel) : leftButtonText
                        , leftClick)
                // 设置对话框是可取消的
                .setCancelable(needDismiss)
                // 设置对话框是可取消的 监听事件
                .setOnCancelListener(dialogDismiss);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        return builder.create();

    }


    /**
     * Splits the two cancel rules: needDismiss sets back-key cancel and canceledOnTouchOutside
     * sets outside touch, e.g. true and false lets the back key cancel while outside taps are
     * ignored.
     */
    public static void showDialogWithCancelTouch(Context context, View v, String title,String message,
                                  String leftButtonText, String rightButtonText,
                                  DialogInterface.OnClickListener rightClick, DialogInterface.OnClickListener leftClick,
                                  DialogInterface.OnCancelListener dialogDismiss,boolean needDismiss,boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setView(v).setPositiveButton(StringDealwith.isNullOrEmpty(rightButtonText)
                ? context.getResources().getString(R.string.biao_v4_ok) : rightButtonText
                , rightClick).setNegativeButton(StringDealwith
                        .isNullOrEmpty(leftButtonText) ? context.getResources()
                        .getString(R.string.biao_v4_cancel) : leftButtonText
                , leftClick)
        // 设置对话框是可取消的
        .setCancelable(needDismiss)
        // 设置对话框是可取消的 监听事件
        .setOnCancelListener(dialogDismiss);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        AlertDialog dialog= builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

    }

    /**
     * Positive button only; outside-touch cancel is always enabled here.
     */
    public static void showSingleButtonDialog(Context context, View v, String title,String message,
                             String rightButtonText, DialogInterface.OnClickListener rightClick
            , DialogInterface.OnCancelListener dialogDismiss, boolean needDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setView(v).setPositiveButton(StringDealwith.isNullOrEmpty(rightButtonText)
                ? context.getResources().getString(R.string.biao_v4_ok) : rightButtonText
                , rightClick)
                // 设置对话框是可取消的
                .setCancelable(needDismiss)
                // 设置对话框是可取消的 监听事件
                .setOnCancelListener(dialogDismiss);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

    }

    /**
     * No title or buttons, only the given view; it is returned after show() so the caller can
     * dismiss it.
     */
    public static AlertDialog showViewDialog(Context context,View v,
                                             DialogInterface.OnCancelListener dialogDismiss,boolean needDismiss){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v)
        // 设置对话是可取消的
        .setCancelable(needDismiss)
        // 设置对话是可取消的 监听事件
        .setOnCancelListener(dialogDismiss);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(needDismiss);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
        return dialog;
    }


    /**
     * Uses the framework dialog with the holo light theme. The content view is set on the window
     * after show() because showing installs the standard alert layout, which this call then
     * replaces.
     */
    public static android.app.AlertDialog showContentDialog(Context context,View v){
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
                (context), android.app.AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
        dialog.getWindow().setContentView(v);
        // Alert dialogs set this flag when their own layout has no text input, which blocks the
        // soft keyboard; clearing it lets inputs inside v bring it up.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }


    /**
     * Builds a single-line EditText with a length counter below it, caps input at max as measured
     * by CommonMethod.getTextLength, and shows the dialog with the keyboard open. imputContent
     * must be non-null because its length is read. The positive button hands the current text to
     * inputContentListener, which must be non-null, and the negative button uses custom. The
     * dialog is always cancelable by the back key and by outside touch.
     */
    public static AlertDialog showInputDialog(Context context, String title,
        final int max, String content, String leftButtonText,
        String rightButtonText,final String imputContent,String hint,
        final TextOnClickListener inputContentListener,
        DialogInterface.OnClickListener custom) {
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp.
        lp.setMargins(30, 20, 30, 30);
        contentLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(30, 20, 30, 30);
        final EditText editText = new EditText(context);
        editText.setText(imputContent);
        editText.setHint(hint);
        editText.setSelection(imputContent.length());
        editText.setLayoutParams(lp1);
        editText.requestFocus();
        editText.setSingleLine(true);

        final TextView countText = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 40 px right margin with right gravity keeps the counter aligned under the end of the
        // field.
        lp2.setMargins(0, 0, 40, 0);
        countText.setLayoutParams(lp2);
        countText.setGravity(Gravity.RIGHT);
        countText.setTextColor(context.getResources().getColor(
                R.color.common_v4_blue_frame_font));

        contentLayout.addView(editText);
        contentLayout.addView(countText);

        // Starts as the current length over max, e.g. a length of 3 and max 20 shows "3/20".
        countText.setText(CommonMethod.getTextLength(imputContent)
                + "/" + max);
        editText.setSelection(imputContent.length());
        editText.addTextChangedListener(new TextWatcher() {
            // Cursor bounds captured at the start of each edit and walked back while trimming.
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void afterTextChanged(Editable p1) {
                try {
                    // Detached so the deletions below do not re-enter afterTextChanged; both the
                    // normal path and the catch re-attach it.
                    editText.removeTextChangedListener(this);
                    editStart = editText.getSelectionStart();
                    editEnd = editText.getSelectionEnd();
                    // Trims by removing text just before the cursor until the length fits. For
                    // example, if each character counts as one, max 10 and a length of 12 with the
                    // cursor at 12 deletes 11–12 and then 10–11, leaving the cursor at 10. With a
                    // selection, the first delete removes from editStart-1 to editEnd. If the
                    // cursor reaches 0, delete receives -1 and throws, which the catch handles.
                    while (CommonMethod.getTextLength(p1) > max) {
                        //判断是否超过规定的最大长度，如果超过，则删除超过的内容
                        p1.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                    countText.setText(CommonMethod.getTextLength(p1) + "/" + max);
                    // Puts the cursor back where trimming stopped instead of letting it jump.
                    editText.setSelection(editStart);
                    editText.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the counter is blanked and the watcher reattached, so later
                    // edits are still tracked.
                    countText.setText("");
                    editText.addTextChangedListener(this);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setView(contentLayout).setPositiveButton(
                StringDealwith.isNullOrEmpty(rightButtonText) ? context
                        .getResources().getString(R.string.biao_v4_ok)
                        : rightButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Appending "" turns the Editable into a String.
                        inputContentListener.onTextClick(editText.getText()
                                + "");

                    }
                }).setNegativeButton(
                StringDealwith.isNullOrEmpty(leftButtonText) ? context
                        .getResources().getString(R.string.biao_v4_cancel)
                        : leftButtonText, custom)
                // 设置对话框是可取消的
                .setCancelable(true)
                // 设置对话框是可取消的 监听事件
                .setOnCancelListener(null);

        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        AlertDialog dialog = builder.create();
        // Set before show() so the keyboard appears as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

        return dialog;
    }




    /**
     * Wraps a single-choice ListView in showDialog. negativeText becomes the left (negative)
     * button with listener. positiveText becomes the right (positive) button, whose click passes
     * the checked row's text to textClick, which must be non-null. The dialog is cancelable by the
     * back key and outside touch, with no cancel listener.
     */
    public static void showListDialog(Context context, String title,
            String message, String negativeText, String positiveText,
            final String[] items, DialogInterface.OnClickListener listener,
            final TextOnClickListener textClick) {

        final ListView listView = new ListView(context);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                R.layout.fragment_textview_list_item, items);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Paints the selector in the blue frame color so the chosen row is highlighted.
        listView.setSelector(new ColorDrawable(context.getResources()
                .getColor(R.color.common_v4_blue_frame_font)));

        showDialog(context, listView, title,message, negativeText, positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface d, int which) {
                        VdsAgent.onClick(this, d, which);
                        int pos = listView.getCheckedItemPosition();
                        String content = "";
                        // getCheckedItemPosition returns -1 when nothing is checked, so confirming
                        // with no choice passes an empty string.
                        if (pos >= 0 && pos < items.length) {
                            content = "" + items[pos];
                        } else {
                            content = "";
                        }
                        textClick.onTextClick(content);
                    }
                }, listener, null,true);

    }

    /**
     * Plain item list in which custom receives the clicked index. The title is added only when
     * non-empty, and clicking an item closes the dialog, as list dialogs do by default.
     */
    public static void showItemsDialog(Context context, String title,
            final String[] items, DialogInterface.OnClickListener custom) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, custom);
        if (!StringDealwith.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

    }

    /**
     * Like showItemsDialog, but hands model and the clicked index to listener, which may be null.
     * Using cancel() rather than dismiss() also triggers any cancel listener.
     */
    public static void showChattingItemsDialog(Context context, String title,
                                      final String[] items, final ChattingModel model, final AlertDialogItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if(listener != null){
                    listener.onItemClick(model,which);
                }
                dialog.cancel();
            }
        });
        if (!StringDealwith.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);

    }

    /**
     * Receives the text a dialog produced, possibly empty.
     */
    public interface TextOnClickListener {
        void onTextClick(String content);
    }

    /**
     * Called with the entered password, the check box state and the dialog when confirm is tapped.
     */
    public interface PWDListener {
        void onPasswordConfirmed(String password, boolean isChecked, DialogWith6PW dialog);
    }

    /**
     * Keeps the confirm view disabled until six characters are entered. Fields are package-private
     * and filled by the creator after the empty constructor; confirmView is needed from the first
     * keystroke, the rest only once input finishes. onTextChanged removes the click listener and
     * sets the disabled color below six characters; onInputFinish installs a listener and turns
     * the view blue.
     */
    static final class FullPasswordListener implements GridPasswordView.OnPasswordChangedListener {
        TextView confirmView;
        CheckBox checkBox;
        boolean dismissOnConfirm;
        DialogWith6PW dialog;
        Context context;
        CommonAlertDialog.PWDListener listener;
        FullPasswordListener(){
        }

        @Override
        public void onTextChanged(String password) {
            // Six or more characters change nothing here; only onInputFinish enables confirm.
            if (password.length() < 6) { //没有输入满6位，确认键不可点击
                confirmView.setOnClickListener(null);
                confirmView.setTextColor(Color.parseColor("#c0c0c0"));
            }

        }

        @Override
        public void onInputFinish(final String password) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The listener runs before the optional dismiss, so it still sees the dialog
                    // showing and may close it itself.
                    listener.onPasswordConfirmed(password, checkBox.isChecked(), dialog);

                    if (dismissOnConfirm) {
                        if (dialog.dialog != null && dialog.dialog.isShowing()) {
                            dialog.dialog.dismiss();
                        }
                    }
                }
            });
            confirmView.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
        }
    }

    /**
     * Same behavior as FullPasswordListener, field for field: disabled below six characters,
     * enabled with a click handler once input finishes.
     */
    static final class FullPswListener implements GridPasswordView.OnPasswordChangedListener {
        TextView confirmView;
        CheckBox checkBox;
        boolean dismissOnConfirm;
        DialogWith6PW dialog;
        Context context;
        CommonAlertDialog.PWDListener listener;
        FullPswListener() {
        }

        @Override
        public void onTextChanged(String psw) {
            //输入过程中不满6位
            if (psw.length() < 6) { //没有输入满6位，确认键不可点击
                confirmView.setOnClickListener(null);
                confirmView.setTextColor(Color.parseColor("#c0c0c0"));
            }
        }

        @Override
        public void onInputFinish(final String psw) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    listener.onPasswordConfirmed(psw, checkBox.isChecked(), dialog);

                    if (dismissOnConfirm) {
                        if (dialog.dialog != null && dialog.dialog.isShowing()) {
                            dialog.dialog.dismiss();
                        }
                    }
                }
            });
            confirmView.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
        }
    }
}
