package com.bramevo.international.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.utils.StringDealwith;

/**
 * A page for writing one text: title bar with back and done, an edit box with a length counter.
 * Arguments (all Strings): KEY_TITLE, KEY_HINT, KEY_CONTENT (the starting text) and
 * KEY_MAX_LENGTH. Done returns RESULT_OK with the text under KEY_CONTENT. Subclasses can take the
 * text themselves in onWriteFinish.
 */
public class CommonWriteTextFragment extends BaseFragment {

    public static final String KEY_TITLE = "write_text_title";
    public static final String KEY_HINT = "write_text_hint";
    public static final String KEY_CONTENT = "write_text_content";
    public static final String KEY_MAX_LENGTH = "write_text_max_length";

    private static final int DEFAULT_MAX_LENGTH = 256;

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_write_text, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final int maxLength = StringDealwith.parseIntOrDefault(args.getString(KEY_MAX_LENGTH), DEFAULT_MAX_LENGTH);

        ((TextView) rootView.findViewById(R.id.write_text_title)).setText(args.getString(KEY_TITLE));
        final TextView countView = (TextView) rootView.findViewById(R.id.write_text_count);
        editText = (EditText) rootView.findViewById(R.id.write_text_edit);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setHint(args.getString(KEY_HINT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(s.length() + "/" + maxLength);
            }
        });
        String content = args.getString(KEY_CONTENT);
        editText.setText(content == null ? "" : content);
        editText.setSelection(editText.length());
        countView.setText(editText.length() + "/" + maxLength);

        rootView.findViewById(R.id.write_text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        rootView.findViewById(R.id.write_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (onWriteFinish(Activity.RESULT_OK, text)) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_CONTENT, text));
                    getActivity().finish();
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onBackPressed2() {
        cancel();
        return true;
    }

    private void cancel() {
        if (onWriteFinish(Activity.RESULT_CANCELED, editText.getText().toString().trim())) {
            getActivity().finish();
        }
    }

    /**
     * Called with RESULT_OK and the text on done, with RESULT_CANCELED on back. Returns whether the
     * page closes now; a subclass that sends the text returns false and closes it itself.
     */
    protected boolean onWriteFinish(int type, String text) {
        return true;
    }
}
