/*
 * Fills an edit box with the current base URL from BluedHttpUrl. The save button writes the
 * trimmed entry back as the new base URL and closes the screen.
 */
package com.bramevo.international.ui.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.http.BluedHttpUrl;

/**
 * Shows and changes the backend server address that every request is sent to.
 */
public class ServerAddressSettingFragment extends BaseFragment implements View.OnClickListener {

    private EditText addressEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_server_address_setting, container, false);
        addressEdit = (EditText) rootView.findViewById(R.id.et_server_address);
        addressEdit.setText(BluedHttpUrl.getBaseUrl());
        rootView.findViewById(R.id.btn_save_server_address).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means surrounding spaces neither fail the prefix test nor get stored.
        String address = addressEdit.getText().toString().trim();
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            AppMethods.showToast(R.string.server_address_invalid);
            return;
        }
        BluedHttpUrl.setBaseUrl(address);
        AppMethods.showToast(R.string.server_address_saved);
        getActivity().finish();
    }
}
