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
 * Edits a group's name (the "name" argument): 2 to 20 characters. Saving returns the new name
 * as the "name" extra with RESULT_OK.
 */
public class ModifyGroupNameFragment extends BaseFragment implements View.OnClickListener {
    private static final int MIN_LENGTH = 2;
    private static final int MAX_LENGTH = 20;

    private EditText nameEdit;
    private TextView saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_group_text, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.group_name);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        saveButton = (TextView) rootView.findViewById(R.id.ctt_right);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);

        final TextView countView = (TextView) rootView.findViewById(R.id.modify_group_count);
        nameEdit = (EditText) rootView.findViewById(R.id.modify_group_edit);
        BiaoCommonUtils.addInputLimitWatcher(nameEdit, MAX_LENGTH, new BiaoCommonUtils.EditTextBackListener() {
            @Override
            public void onTextLengthChanged(int length) {
                countView.setText(length + "/" + MAX_LENGTH);
                saveButton.setEnabled(length >= MIN_LENGTH);
            }
        }, 0, true);
        nameEdit.setText(getArguments() == null ? "" : getArguments().getString("name"));
        nameEdit.setSelection(nameEdit.length());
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
                data.putExtra("name", nameEdit.getText().toString());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
        }
    }
}
