/*
 * Lets the user pick a reason for deleting their account and then sends a deletion request.
 * onCreateView inflates the layout once and reuses it on later calls, and initViews wires the
 * radio group. The first four options store reason codes 1 to 4 and hide the text field, while the
 * fifth stores 0 and shows the field for a typed reason. The delete button opens two confirmation
 * dialogs in a row, and the second dialog's listener calls submitDeletion. The response handler
 * shows a loading dialog while the request runs, and on success it shows a toast and logs out.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.view.tip.CommonAlertDialog;

public class SettingDeleteAccountFragment extends BaseFragment implements View.OnClickListener {
    private Context activity;
    private View rootView;
    private Dialog loadingDialog;
    private IconfontTextView titleLeftButton;
    private IconfontTextView titleRightButton;
    private ImageView leftImageButton;
    private ImageView rightImageButton;
    private TextView titleCenter;
    private RadioGroup reasonRadioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private TextView deleteButton;
    private EditText reasonEdit;

    // 0 means a custom reason typed into reasonEdit
    private int selectedReason;
    /**
     * Text sent with the request; submitDeletion sets it from the field and clears it for any
     * nonzero reason.
     */
    private String reasonText;

    public static void open(Context context) {
        TerminalActivity.showFragment(context, SettingDeleteAccountFragment.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // Resize mode makes the window shrink when the keyboard opens, so the reason field is not
        // left under it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The inflated view is kept in a field and reused if the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.set_delete_account, null);
            initTitleBar();
            initViews();
        } else {
            // A view can have only one parent, so a reused root still attached to an old container
            // must be detached before it is returned to a new one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * The left title button closes the screen through onClick, and the right one is hidden.
     */
    private void initTitleBar() {
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.me_set_delete_account);
        ((TextView) rootView.findViewById(R.id.ctt_right)).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.ctt_left)).setOnClickListener(this);
    }


    private void initViews() {
        // Created once here; deleteResponse shows it when the request starts and closes it when
        // the request finishes.
        loadingDialog = CommonMethod.getLoadingDialog(activity);
        titleLeftButton = (IconfontTextView) rootView.findViewById(R.id.ctt_left);
        titleRightButton = (IconfontTextView) rootView.findViewById(R.id.ctt_right);
        leftImageButton = (ImageView) rootView.findViewById(R.id.iv_left_btn);
        rightImageButton = (ImageView) rootView.findViewById(R.id.iv_right_btn);
        titleCenter = (TextView) rootView.findViewById(R.id.ctt_center);

        radioButton1 = (RadioButton) rootView.findViewById(R.id.set_rb_1);
        radioButton2 = (RadioButton) rootView.findViewById(R.id.set_rb_2);
        radioButton3 = (RadioButton) rootView.findViewById(R.id.set_rb_3);
        radioButton4 = (RadioButton) rootView.findViewById(R.id.set_rb_4);
        radioButton5 = (RadioButton) rootView.findViewById(R.id.set_rb_5);

        deleteButton = (TextView) rootView.findViewById(R.id.set_delete_to);
        deleteButton.setOnClickListener(this);
        reasonEdit = (EditText) rootView.findViewById(R.id.set_delete_et_reason);
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the typed reason is empty the delete button stays disabled. This listener
                // fires on every text change, including the rewrite in showReasonInput.
                if (TextUtils.isEmpty(s)){
                    deleteButton.setEnabled(false);
                }else {
                    deleteButton.setEnabled(true);
                }
            }
        });
        // Hidden until the fifth option is checked.
        reasonEdit.setVisibility(View.GONE);
        reasonRadioGroup = (RadioGroup) rootView.findViewById(R.id.set_rg);
        reasonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Example: checking set_rb_3 sets selectedReason to 3 and hides the field, and
                // checking set_rb_5 sets it to 0 and shows the field. Until any option is checked,
                // selectedReason keeps its default of 0.
                switch (checkedId) {
                    case R.id.set_rb_1:
                        selectedReason=1;
                        hideReasonInput();
                        break;
                    case R.id.set_rb_2:
                        selectedReason=2;
                        hideReasonInput();
                        break;
                    case R.id.set_rb_3:
                        selectedReason=3;
                        hideReasonInput();
                        break;
                    case R.id.set_rb_4:
                        selectedReason=4;
                        hideReasonInput();
                        break;
                    case R.id.set_rb_5:
                        selectedReason=0;
                        showReasonInput();
                        break;
                }
            }
        });
    }

    private void showReasonInput() {
        reasonEdit.setVisibility(View.VISIBLE);
        // Setting the text to its own value fires afterTextChanged, so the delete button's enabled
        // state again matches whether the field is empty after a preset choice had enabled it.
        reasonEdit.setText(reasonEdit.getText());
        // Puts the cursor after any text already typed.
        reasonEdit.setSelection(reasonEdit.getText().length());
        reasonEdit.setFocusable(true);
        reasonEdit.requestFocus();
        KeyboardTool.showKeyboard(getActivity());
    }

    private void hideReasonInput() {
        // The keyboard is closed before the field is hidden so it does not stay open with nothing
        // to type into.
        KeyboardTool.hideKeyboard(getActivity());
        reasonEdit.setVisibility(View.GONE);
        // A preset reason needs no text, so the button is enabled even if the hidden field is
        // empty.
        deleteButton.setEnabled(true);
    }

    /**
     * Built with fragmentActive when the field is initialised. onUIStart and onUIFinish bracket
     * the request with the loading dialog, and onUIUpdate passes the result to onDeleteSuccess.
     */
    private BluedUIHttpResponse deleteResponse = new BluedUIHttpResponse(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntity entity) {
            onDeleteSuccess((BluedEntityA) entity);
        }

        @Override
        public void onUIStart() {
            CommonMethod.showDialog(loadingDialog);
        }

        public void onDeleteSuccess(BluedEntityA entity) {
            // On success the user sees a confirmation toast and is then logged out.
            AppMethods.showToast(R.string.me_set_delete_success);
            BluedCommonUtils.logout("");
        }


        @Override
        public void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
        }
    };

    private void submitDeletion() {
        // Typed text is sent only with reason 0. Example: with reason 2 and leftover text "x" in
        // the hidden field, the request carries 2 and an empty string. With reason 0 it carries
        // whatever was typed.
        reasonText = reasonEdit.getText().toString();
        if (selectedReason != 0) {
            reasonText = "";
        }
        CommonHttpUtils.cancelAccount(deleteResponse, selectedReason, reasonText, fragmentActive);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                // The back button in the title bar finishes the hosting activity, which closes
                // this screen.
                getActivity().finish();
                break;
            case R.id.set_delete_to:
                // The first dialog shows the deletion notice; its listener opens the second dialog
                // rather than submitting the request.
                CommonAlertDialog.showDialogWithButtonColors(activity, null, activity.getResources().getString(R.string.me_set_delete_account), activity.getResources().getString(R.string.me_set_delete_my_account_notice), activity.getResources().getString(R.string.common_cancel), activity.getResources().getString(R.string.common_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second dialog uses the red button colour resource, and its listener
                        // is the only place that calls submitDeletion.
                        CommonAlertDialog.showDialogWithButtonColors(activity, null, activity.getResources().getString(R.string.me_set_delete_account), activity.getResources().getString(R.string.me_set_delete_notice3), activity.getResources().getString(R.string.common_cancel), activity.getResources().getString(R.string.me_set_delete_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitDeletion();
                            }
                        }, null, null, true, R.color.biao_btn_red, 0);
                    }
                }, null, null, true, 0, 0);
                break;
        }
    }
}
