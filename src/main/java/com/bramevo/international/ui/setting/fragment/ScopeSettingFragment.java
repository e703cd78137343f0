/*
 * Opens a three-row picker inside TerminalActivity, marks the row whose index equals the passed
 * status, and on a row tap sends that index back with the unchanged from_tag before closing.
 * showForResult builds the argument bundle that onCreateView and onClick read back, and the same
 * two keys name the result extras.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;

/**
 * Picks who may trigger one notification: 0 nobody, 1 people I follow, 2 anyone. The choice goes
 * back to the caller (request 601) as "setting_status", with the caller's "from_tag".
 */
public class ScopeSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String KEY_STATUS = "setting_status";
    private static final String KEY_FROM_TAG = "from_tag";

    /**
     * fromTag is never read by the picker itself; it is only copied into the result Intent.
     */
    public static void showForResult(Fragment fragment, int status, String fromTag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status);
        bundle.putString(KEY_FROM_TAG, fromTag);
        TerminalActivity.showFragmentForResult(fragment, ScopeSettingFragment.class, bundle, 601);
    }

    /**
     * The array order sets the status values: index 0, 1 and 2 are what the caller receives, so
     * reordering rows changes the meaning of the result.
     */
    private final int[] rowIds = {R.id.scope_closed, R.id.scope_following, R.id.scope_anyone};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scope_setting, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.remind_setting);
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        // The back control also goes to onClick; its id matches no row, so the activity closes
        // without setResult and the caller gets the activity's default result.
        rootView.findViewById(R.id.ctt_left).setOnClickListener(this);
        // A status outside 0..2 leaves every row unselected.
        int status = getArguments().getInt(KEY_STATUS);
        for (int i = 0; i < rowIds.length; i++) {
            TextView row = (TextView) rootView.findViewById(rowIds[i]);
            row.setSelected(i == status);
            row.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < rowIds.length; i++) {
            // For example, tapping scope_anyone matches index 2 and returns setting_status 2.
            if (v.getId() == rowIds[i]) {
                Intent data = new Intent();
                data.putExtra(KEY_STATUS, i);
                data.putExtra(KEY_FROM_TAG, getArguments().getString(KEY_FROM_TAG));
                getActivity().setResult(Activity.RESULT_OK, data);
            }
        }
        // This runs for every click, row or back, so the picker closes after a single tap.
        getActivity().finish();
    }
}
