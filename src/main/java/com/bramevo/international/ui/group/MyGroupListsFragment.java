package com.bramevo.international.ui.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.international.R;

/**
 * The login user's own groups ("uid" argument): the same sections as for another user, titled
 * "My groups", with a button to create a group.
 */
public class MyGroupListsFragment extends GroupListsForOthersFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.my_groups);

        final TextView createButton = (TextView) rootView.findViewById(R.id.ctt_right);
        createButton.setText(R.string.group_create);
        createButton.setVisibility(View.VISIBLE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the check runs, so repeated taps start no second check.
                GroupUtils.getInstance().checkCreatePermission(getActivity(), new GroupUtils.CheckGroupPermissionListener() {
                    @Override
                    public void onCheckStart() {
                        createButton.setEnabled(false);
                    }

                    @Override
                    public void onCheckFinish() {
                        createButton.setEnabled(true);
                    }
                });
            }
        });
        return rootView;
    }
}
