package com.bramevo.international.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.utils.BiaoCommonUtils;

/**
 * Edits a group's introduction (the "profile" argument), at most 256 characters. Saving returns
 * it as the "profile" extra with RESULT_OK.
 */
public class ModifyGroupProfileFragment extends BaseFragment implements View.OnClickListener {
    private static final int MAX_LENGTH = 256;

    private EditText profileEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_group_text, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.group_profile);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        TextView saveButton = (TextView) rootView.findViewById(R.id.ctt_right);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);

        final TextView countView = (TextView) rootView.findViewById(R.id.modify_group_count);
        profileEdit = (EditText) rootView.findViewById(R.id.modify_group_edit);
        BiaoCommonUtils.addInputLimitWatcher(profileEdit, MAX_LENGTH, new BiaoCommonUtils.EditTextBackListener() {
            @Override
            public void onTextLengthChanged(int length) {
                countView.setText(length + "/" + MAX_LENGTH);
            }
        }, 0, true);
        profileEdit.setText(getArguments() == null ? "" : getArguments().getString("profile"));
        profileEdit.setSelection(profileEdit.length());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ctt_right:
                Intent data = new Intent();
                data.putExtra("profile", profileEdit.getText().toString());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
        }
    }
}
