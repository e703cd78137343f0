/*
 * Validates three password fields and, when they pass, sends the change through
 * CommonHttpUtils.changePassword with the login uid, the current password and the new one. The
 * checks run in a fixed order and stop at the first failure: current empty, then new and
 * confirmation different, then LoginRegisterTools.checkPassword. The loading dialog is opened in
 * onUIStart and closed in onUIFinish. On success the page shows a toast and closes. The title-bar
 * back button closes it without sending anything.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;

/**
 * Changes the login password: the current one, then the new one twice. The new password follows
 * the sign-up rule (6 to 12 characters). The page closes once the server accepts the change.
 */
public class ModifyPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText currentEdit;
    private EditText newEdit;
    private EditText confirmEdit;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_password, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.modify_password);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        currentEdit = (EditText) rootView.findViewById(R.id.et_password_current);
        newEdit = (EditText) rootView.findViewById(R.id.et_password_new);
        confirmEdit = (EditText) rootView.findViewById(R.id.et_password_confirm);
        rootView.findViewById(R.id.btn_modify_password).setOnClickListener(this);
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the modify button use this listener, so anything that is not
        // back counts as a submit.
        if (v.getId() == R.id.ctt_left) {
            getActivity().finish();
            return;
        }
        String current = currentEdit.getText().toString();
        String password = newEdit.getText().toString();
        // Only emptiness is checked, and the text is not trimmed, so a current password of spaces
        // is sent as typed.
        if (TextUtils.isEmpty(current)) {
            AppMethods.showToast(R.string.modify_password_current_empty);
        } else if (!password.equals(confirmEdit.getText().toString())) {
            AppMethods.showToast(R.string.modify_password_mismatch);
        } else if (LoginRegisterTools.checkPassword(password)) {
            CommonHttpUtils.changePassword(getActivity(), new BluedUIHttpResponse(fragmentActive) {
                @Override
                protected void onUIStart() {
                    CommonMethod.showDialog(loadingDialog);
                }

                @Override
                protected void onUIUpdate(BluedEntity entity) {
                    AppMethods.showToast(R.string.modify_password_success);
                    // Runs only when the server's answer reaches onUIUpdate; otherwise the page
                    // stays open with its fields as typed.
                    getActivity().finish();
                }

                @Override
                protected void onUIFinish() {
                    // Closes the dialog that onUIStart opened.
                    CommonMethod.closeDialog(loadingDialog);
                }
            }, UserInfo.getInstance().getLoginResult().getUid(), current, password, fragmentActive);
        }
    }
}
