package com.bramevo.international.ui.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.bramevo.android.core.ui.BaseActivity;

public class PushClickActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards only the action, data and welcome-page flag to FirstActivity. Other extras are
        // dropped. This activity always finishes.
        if (getIntent() != null) {
            Intent intent = new Intent(this, FirstActivity.class);
            intent.setAction(getIntent().getAction());
            intent.putExtra("extra_bool_open_welcome_page", getIntent().getBooleanExtra("extra_bool_open_welcome_page", false));
            intent.setData(getIntent().getData());
            startActivity(intent);
        }
        finish();
    }
}
