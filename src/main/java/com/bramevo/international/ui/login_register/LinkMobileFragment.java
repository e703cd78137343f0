/*
 * Collects an area code and number and asks the server through bindIdentity to send a verification
 * code. On success it hands the number, area code and returned token to LinkMobile2Fragment and
 * finishes its own screen. The area code starts from the current one, or "+1" when that is empty,
 * and can be changed through RegisterV1AreaCodeFragment, whose result returns in onActivityResult.
 * In change mode, set from the arguments, the title changes and the fields are pre-filled with the
 * linked number. The request then asks for stage 1, and the next step gets
 * LINK_TYPE_CHANGE_MOBILE.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.AreaCode;
import com.bramevo.international.ui.login_register.model.BluedCheckResult;
import com.bramevo.international.utils.BluedCommonInstance;
import com.bramevo.international.utils.CommonMethod;
import com.google.gson.Gson;

/**
 * First step of linking a mobile number: area code and number. A code is sent to the number and
 * LinkMobile2Fragment takes it. Opened from the "change" button of LinkMobileSuccessFragment
 * (KEY_FROM_PAGE FROM_PAGE_CHANGE_PHONE, with the linked number), it first confirms the old number
 * (the server's "pre" stage); the second step then comes back here to link the new one.
 */
public class LinkMobileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the area-code picker's result.
     */
    private static final int REQUEST_AREA_CODE = 100;

    private View rootView;
    private TextView areaCodeText, areaAbbrText;
    private EditText phoneEdit;
    private Dialog loadingDialog;
    /**
     * Set only in onCreateView from the arguments; it picks the request stage and the link type
     * passed on.
     */
    private boolean changePhone;

    /**
     * One handler serves every tap on next. Its callbacks use loadingDialog and the views, so
     * onCreateView must have run before any request.
     */
    private final BluedUIHttpResponse<BluedEntityA<BluedCheckResult>> sendCodeHandler = new BluedUIHttpResponse<BluedEntityA<BluedCheckResult>>(fragmentActive) {
        @Override
        protected void onUIStart() {
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntityA<BluedCheckResult> entity) {
            try {
                // The reply's first data item holds encrypted JSON of a check result, whose token
                // the verify step needs. A missing item or a decrypt or parse failure lands in the
                // catch: the network error toast shows and the page stays.
                BluedCheckResult result = new Gson().fromJson(AesCrypto.decrypt(entity.data.get(0).get_()), BluedCheckResult.class);
                AppMethods.showToast(R.string.biao_v1_lr_vercode_sent);
                goToVerifyStep(result.getToken());
            } catch (Exception e) {
                AppMethods.showToast(R.string.common_net_error);
            }
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_linkmobile_v1_step1, container, false);
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        rootView.findViewById(R.id.icon_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_areacode_root).setOnClickListener(this);
        rootView.findViewById(R.id.tv_to_next).setOnClickListener(this);
        areaCodeText = (TextView) rootView.findViewById(R.id.tv_areacode);
        areaAbbrText = (TextView) rootView.findViewById(R.id.tv_abbr);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);

        AreaCode areaCode = BluedCommonInstance.getInstance().getCurrentAreaCode();
        // An empty current area code falls back to "+1".
        setAreaCode(TextUtils.isEmpty(areaCode.getCode()) ? "+1" : areaCode.getCode());
        Bundle args = getArguments();
        if (args != null && LoginRegisterTools.FROM_PAGE_CHANGE_PHONE.equals(args.getString(LoginRegisterTools.KEY_FROM_PAGE))) {
            changePhone = true;
            ((TextView) rootView.findViewById(R.id.tv_logo)).setText(R.string.lr_v1_link_mobile_change_mobile);
            // In change mode the linked number's code replaces the default set just above.
            setAreaCode(args.getString(LoginRegisterTools.KEY_COUNTRY_CODE));
            phoneEdit.setText(args.getString(LoginRegisterTools.KEY_PHONE));
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                getActivity().finish();
                break;
            case R.id.tv_areacode_root:
                TerminalActivity.showFragmentForResult(this, RegisterV1AreaCodeFragment.class, null, REQUEST_AREA_CODE);
                break;
            case R.id.tv_to_next:
                // Only emptiness is checked here; the number's format is left to the server.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    AppMethods.showToast(R.string.biao_input_finish_ok);
                } else {
                    // Stage 1 ("pre") asks the code for the number being replaced, 0 for a new one.
                    CommonHttpUtils.bindIdentity(sendCodeHandler, LoginRegisterTools.joinMobile(areaCodeText.getText().toString(), phoneEdit.getText().toString()),
                            CommonHttpUtils.typeMobile, "", "", changePhone ? 1 : 0);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves the area code unchanged.
        if (requestCode == REQUEST_AREA_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Only the code is taken from the picked entry; setAreaCode looks the abbreviation up
            // again.
            setAreaCode(((AreaCode) data.getSerializableExtra(RegisterV1AreaCodeFragment.EXTRA_AREA_CODE)).getCode());
        }
    }

    private void setAreaCode(String code) {
        areaCodeText.setText(code);
        // Looking the abbreviation up from the code keeps the two labels in step whichever path
        // set the code.
        areaAbbrText.setText(BluedCommonInstance.getInstance().getAbbrByCode(code));
    }

    private void goToVerifyStep(String verifyToken) {
        Bundle args = new Bundle();
        // The fields are read when the reply arrives, so an edit made while the request ran is
        // what gets passed on.
        args.putString(LoginRegisterTools.EXTRA_MOBILE, phoneEdit.getText().toString());
        args.putString(LoginRegisterTools.EXTRA_AREA_CODE, areaCodeText.getText().toString());
        // Null for ordinary linking; only change mode names a link type.
        args.putString(LoginRegisterTools.EXTRA_LINK_TYPE, changePhone ? LoginRegisterTools.LINK_TYPE_CHANGE_MOBILE : null);
        args.putString(LoginRegisterTools.EXTRA_VERIFY_TOKEN, verifyToken);
        TerminalActivity.showFragment(getActivity(), LinkMobile2Fragment.class, args);
        // Finishing this screen means the second step replaces it instead of sitting above it.
        getActivity().finish();
    }
}
