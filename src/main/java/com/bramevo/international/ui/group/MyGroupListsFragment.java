package com.bramevo.international.ui.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.international.R;

/**
 * The login user's own groups ("uid" argument): the same sections as for another user, titled
 * "My groups".
 */
public class MyGroupListsFragment extends GroupListsForOthersFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(R.string.my_groups);
        return rootView;
    }
}
