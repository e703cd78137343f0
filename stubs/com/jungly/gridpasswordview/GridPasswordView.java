// Stand-in for GridPasswordView (com.jungly:gridpasswordview): a fixed-length code input.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A one-line field of at most 6 characters (the library draws one cell per character).
 */
public class GridPasswordView extends EditText {
    private static final int PASSWORD_LENGTH = 6;

    /** Hears every change, and onInputFinish once all 6 are entered. */
    public interface OnPasswordChangedListener {
        void onTextChanged(String password);

        void onInputFinish(String password);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setPasswordType(PasswordType type) {
        if (type == PasswordType.NUMBER) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    /** Visible shows the characters; otherwise they are masked. */
    public void setPasswordVisibility(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }

    public String getPassWord() {
        return getText().toString();
    }
}
