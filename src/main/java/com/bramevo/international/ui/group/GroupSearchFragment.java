/*
 * Takes a search word from the edit box and, when the button or the keyboard's search action
 * fires, opens GroupSearchListFragment with the trimmed word; the back arrow closes the activity.
 * Both triggers go through search(), so the same empty check applies to each.
 */
package com.bramevo.international.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;

/**
 * Asks for the words to search groups by; searching opens the results (GroupSearchListFragment).
 */
public class GroupSearchFragment extends BaseFragment implements View.OnClickListener {
    private EditText keywordEdit;

    /**
     * Opens this screen in a TerminalActivity with no arguments.
     */
    public static void show(Context context) {
        TerminalActivity.showFragment(context, GroupSearchFragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_search, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.group_search);
        // INVISIBLE hides the unused right button but keeps its space in the title bar.
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        rootView.findViewById(R.id.group_search_btn).setOnClickListener(this);
        keywordEdit = (EditText) rootView.findViewById(R.id.group_search_edit);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True is returned only for the search action, which consumes it; any other action
                // returns false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.group_search_btn:
                search();
                break;
        }
    }

    private void search() {
        // Trimming makes a word of spaces only count as empty, so it opens nothing; for example, "
        // cats " is searched as "cats".
        String keyword = keywordEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            GroupSearchListFragment.show(getActivity(), keyword);
        }
    }
}
