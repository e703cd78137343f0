/*
 * Each instance is fixed by four values set in the constructor: the argument key, the title, and
 * the minimum and maximum length. onCreateView builds the editor from these values. A length
 * watcher keeps the counter and the save button in step with the text. onClick either finishes
 * without a result or returns the text under the same key. The public no-argument constructor
 * gives the name settings, and the package-private one lets subclasses choose their own.
 */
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
 * as the "name" extra with RESULT_OK. Subclasses edit another text of the group the same way.
 */
public class ModifyGroupNameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The argument and result extra holding the text.
     */
    private final String key;
    private final int titleId;
    private final int minLength;
    private final int maxLength;

    private EditText textEdit;
    private TextView saveButton;

    public ModifyGroupNameFragment() {
        // Name settings: key "name", the group name title, and 2 to 20 characters.
        this("name", R.string.group_name, 2, 20);
    }

    ModifyGroupNameFragment(String key, int titleId, int minLength, int maxLength) {
        this.key = key;
        this.titleId = titleId;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_group_text, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(titleId);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        saveButton = (TextView) rootView.findViewById(R.id.ctt_right);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);

        final TextView countView = (TextView) rootView.findViewById(R.id.modify_group_count);
        textEdit = (EditText) rootView.findViewById(R.id.modify_group_edit);
        // The watcher caps input at maxLength and reports each new length, which updates the
        // counter and enables save only from minLength up. For a name, 1 character shows "1/20"
        // with save off, and 2 characters show "2/20" with save on.
        BiaoCommonUtils.addInputLimitWatcher(textEdit, maxLength, new BiaoCommonUtils.EditTextBackListener() {
            @Override
            public void onTextLengthChanged(int length) {
                countView.setText(length + "/" + maxLength);
                saveButton.setEnabled(length >= minLength);
            }
        }, 0, true);
        textEdit.setText(getArguments().getString(key));
        textEdit.setSelection(textEdit.length());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                // Back finishes without setting a result, so the caller gets RESULT_CANCELED and
                // no text.
                getActivity().finish();
                break;
            case R.id.ctt_right:
                Intent data = new Intent();
                // The text is returned untrimmed, under the same key it was read from.
                data.putExtra(key, textEdit.getText().toString());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
        }
    }
}
