/*
 * Lets the user type a verification message and send a request to join the group whose id arrives
 * in the "gid" argument. onCreateView inflates the layout, then runs initViews, initTitleBar and
 * initListeners in that order. inputWatcher caps the typed text at 90 characters and shows the
 * count. The right title button posts the group id and text through
 * CommonHttpUtils.sendGroupInvite. joinResponse shows the loading dialog while the request runs
 * and, on success, shows a toast and closes the hosting activity.
 */
package com.bramevo.international.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GroupJoinVerifyFragment extends BaseFragment implements View.OnClickListener {
    private String tag = GroupJoinVerifyFragment.class.getSimpleName();
    private Context context;
    private View contentView;
    // title bar
    private IconfontTextView leftButton;
    private TextView titleText;
    private IconfontTextView rightButton;

    private EditText validationInput;
    private TextView clearButton;
    private TextView wordCountView;

    private String validationInfo;
    private String groupId;

    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The hosting activity is kept as the context for building the loading dialog and for the
        // HTTP call.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_group_join_verify, container, false);
        // initViews must run before initListeners, because initListeners attaches a click handler
        // to clearButton, which initViews looks up.
        initViews();
        initTitleBar();
        initListeners();
        return contentView;
    }

    private void initTitleBar() {
        View titleBar = contentView.findViewById(R.id.title);
        leftButton = (IconfontTextView) titleBar.findViewById(R.id.ctt_left);
        titleText = (TextView) titleBar.findViewById(R.id.ctt_center);
        rightButton = (IconfontTextView) titleBar.findViewById(R.id.ctt_right);

        // A fully transparent background leaves the send label drawn as plain text on the title
        // bar.
        rightButton.setBackgroundColor(0x00000000);
        titleText.setText(R.string.group_join_validation);
        rightButton.setText(R.string.send);
        rightButton.setTextSize(16);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                validationInput.setText("");
            }
        });
        Bundle extras = getArguments();
        // The fragment expects an arguments Bundle holding the group id under "gid"; this id is
        // what the join request sends.
        groupId = extras.getString("gid");
    }

    private void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(context);
        validationInput = (EditText) contentView.findViewById(R.id.et_validation_info);
        clearButton = (TextView) contentView.findViewById(R.id.iv_valid_info_clear);
        wordCountView = (TextView) contentView.findViewById(R.id.tv_word_count);
        // Until the first edit, the counter shows this label text; afterTextChanged then replaces
        // it with the character count.
        wordCountView.setText(getResources().getText(R.string.group_name_count) + " ");
        validationInput.addTextChangedListener(inputWatcher);
        // Places the cursor after any text already present.
        validationInput.setSelection(validationInput.length());
    }


    /**
     * Keeps the input at no more than 90 characters by cutting characters just before the cursor,
     * then writes the remaining length into wordCountView.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            try {
                selectionStart = validationInput.getSelectionStart();
                selectionEnd = validationInput.getSelectionEnd();
                // The watcher is detached while it edits the Editable, so its own deletions do not
                // re-enter afterTextChanged; it is attached again once trimming is done.
                validationInput.removeTextChangedListener(inputWatcher);
                // trim characters before the cursor until the text fits the limit
                while (editable.length() > 90) {
                    // Example: the input holds 92 characters with the cursor at 50. The first pass
                    // deletes the character at 49 and moves the cursor to 49, leaving 91
                    // characters. The second pass deletes at 48 and leaves 90, so the loop ends
                    // and the cursor is placed at 48.
                    editable.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
                int wordCount = editable.length() ;
                wordCountView.setText(wordCount + " ");
                validationInput.setSelection(selectionStart);
                validationInput.addTextChangedListener(inputWatcher);
            } catch (Exception e) {
                // If any step throws, the stack trace is printed and the counter is blanked
                // instead of showing a stale number.
                e.printStackTrace();
                wordCountView.setText("");
            }
        }
    };

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ctt_right:
                // The current text is sent as typed, so an empty message is sent as an empty
                // string.
                validationInfo = validationInput.getText().toString();
                CommonHttpUtils.sendGroupInvite(context, joinResponse, groupId, validationInfo);
                break;
        }
    }

    /**
     * The callback is bound to fragmentActive. The loading dialog opens in onUIStart and closes in
     * onUIFinish.
     */
    public BluedUIHttpResponse joinResponse = new BluedUIHttpResponse(fragmentActive) {
        @Override
        protected void onUIUpdate(BluedEntity entity) {
            AppMethods.showToast(R.string.group_apply_feedback);
            // Closing the activity ends the join flow once the server has accepted the request.
            getActivity().finish();
        }

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

}
