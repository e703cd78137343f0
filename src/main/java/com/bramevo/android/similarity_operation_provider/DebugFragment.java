/*
 * Builds a debug screen in code as a padded vertical column of a text block and a button.
 * onCreateView makes the views and keeps the text view in a field. onResume then fills it with the
 * version, the user id and the base URL each time the screen comes back. As a result, an address
 * changed on the screen the button opens shows on return.
 */
package com.bramevo.android.similarity_operation_provider;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.setting.fragment.ServerAddressSettingFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;

/**
 * A small screen for testers: the app version, the signed-in user and the server in use, with a
 * way to change the server address.
 */
public class DebugFragment extends BaseFragment {

    /**
     * Opens the screen with no arguments, so any Context can show it.
     */
    public static void show(Context context) {
        TerminalActivity.showFragment(context, DebugFragment.class, null);
    }

    private TextView infoText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Turns 16 dp into pixels: at density 2.0 this gives 32, and at 1.5 it gives 24. The cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        infoText = new TextView(getActivity());
        root.addView(infoText);
        Button serverButton = new Button(getActivity());
        serverButton.setText("Server address");
        serverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen for the server address screen; onResume runs again on return.
                TerminalActivity.showFragment(getActivity(), ServerAddressSettingFragment.class, null);
            }
        });
        root.addView(serverButton);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on return, after the server address may have changed.
        String uid = UserInfo.getInstance().isLoggedIn() ? UserInfo.getInstance().getLoginResult().getUid() : "-";
        // The uid needs a login result, so "-" stands in when no one is logged in. infoText is set
        // in onCreateView, which runs before onResume.
        infoText.setText("Version: " + CommonMethod.getVersionName()
                + "\nUser: " + uid
                + "\nServer: " + BluedHttpUrl.getBaseUrl());
    }
}
