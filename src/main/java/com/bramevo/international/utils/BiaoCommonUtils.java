/*
 * Groups small UI helpers: copying plain text to the clipboard, string checks, opening the app's
 * store page, an EditText watcher that trims input past a length limit, and a check for the en-US
 * locale. The methods share no state.
 */
package com.bramevo.international.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.android.similarity.utils.RegExpUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class BiaoCommonUtils {
    private static String tag = BiaoCommonUtils.class.getSimpleName();

    /**
     * Markup is stripped via RegExpUtils.toPlainText, and null or empty content does nothing. API
     * level 11 and up use the content ClipboardManager with ClipData, except level 18, which, like
     * older levels, uses the text ClipboardManager's setText.
     */
    public static void copyToClipboard(Context context, String content) {
        if (!StringDealwith.isNullOrEmpty(content)) {
            content = RegExpUtils.toPlainText(content);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.HONEYCOMB && sdk != 18) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", content);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
            }
        }
    }

    /**
     * The * quantifier lets the empty string match, so "" gives true and "12a" false; a null
     * string throws from matcher.
     */
    public static boolean isDigits(String str) {
        String regex = "[0-9]*";
        return Pattern.compile(regex).matcher(str).matches();
    }

    public static boolean isLetters(String str) {
        String regex = "[a-zA-Z]";
        return Pattern.compile(regex).matcher(str).matches();
    }

    public static void openMarket(Context context) {
        /*
        1、http://play.google.com/store/apps/details?id=com.bramevo.international
        2、market://details?id=com.bramevo.international
         */
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        //注意这里可以是http或者market
        mIntent.setData(Uri.parse("market://details?id=" + AppInfo.packageName));
        // resolveActivity checks for a handler before starting, so no ActivityNotFoundException is
        // thrown; the web URL is tried next on the same intent, and a toast is the last resort.
        if (mIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mIntent);
        } else {
            //如果没有安装应用市场，就打开浏览器下载安装市场应用
            mIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppInfo.packageName));
            if (mIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mIntent);
            } else {
                AppMethods.showToast("A browser error!");
            }
        }
    }

    public static void noop(String key) {
    }

    /**
     * Receives the length after each checked edit, counted the same way as the limit according to
     * mode.
     */
    public interface EditTextBackListener {
        void onTextLengthChanged(int length);
    }

    /**
     * 给一个EditText添加输入字符限制的监听器。
     *
     * @param editText
     * @param max      最大允许的输入长度
     */
    public static void addInputLimitWatcher(final EditText editText, final int max,
                                            final EditTextBackListener listener, final int mode, final boolean isNotCheckSpace) {
        // mode 0 counts characters with length(), and any other mode uses
        // CommonMethod.getTextLength. When isNotCheckSpace is false, spaces become underscores and
        // the cursor moves to the end.
        editText.addTextChangedListener(new TextWatcher() {

            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher detaches itself so its own deletions and setSelection do not
                    // re-enter afterTextChanged. It reattaches before the space replacement, so
                    // setText there runs the watcher again on the replaced text.
                    editText.removeTextChangedListener(this);
                    selectionStart = editText.getSelectionStart();
                    selectionEnd = editText.getSelectionEnd();
                    int count = 0;
                    // Deletes the character just before the cursor, one at a time, until the count
                    // fits. For example, with max 5 and "hello!" typed at the end, selection 6
                    // drops "!" and the cursor moves to 5.
                    while (true) {
                        if (mode == 0) {
                            count = editable.length();
                        } else {
                            count = CommonMethod.getTextLength(editable);
                        }
                        if (count > max) {
                            editable.delete(selectionStart - 1, selectionEnd);
                            --selectionStart;
                            --selectionEnd;
                        } else {
                            break;
                        }
                    }
                    if (listener != null) {
                        listener.onTextLengthChanged(mode == 0 ? editable.length() : CommonMethod.getTextLength(editable));
                    }
                    editText.setSelection(selectionStart);
                    editText.addTextChangedListener(this);
                    if (!isNotCheckSpace && editable.toString().contains(" ")) {
                        String newRecoveredMobile = editable.toString().replace(" ", "_");
                        editText.setText(newRecoveredMobile);
                        editText.setSelection(newRecoveredMobile.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    editText.removeTextChangedListener(this);
                    editText.setText("");
                    editText.addTextChangedListener(this);
                }
            }

        });
    }

    /**
     * 判断当前设置的语言是否是英语（us）
     */
    public static boolean isUsLocale(Context context) {
        // True only for language "en" with country "US"; en-GB, plain "en" or a null locale give
        // false.
        Locale locale = LocaleUtils.getLocale(context);
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if ("en".equals(language) && "US".equals(country)) {
                return true;
            }
        }
        return false;
    }

}
