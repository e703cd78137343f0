/*
 * Forwards a notification tap to FirstActivity, copying the intent's action, data and welcome-page
 * flag (default false), then finishes itself.
 */
package com.bramevo.international.ui.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.bramevo.android.core.ui.BaseActivity;

public class PushClickActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = new Intent(this, FirstActivity.class);
            intent.setAction(getIntent().getAction());
            intent.putExtra(FirstActivity.EXTRA_OPEN_WELCOME_PAGE, getIntent().getBooleanExtra(FirstActivity.EXTRA_OPEN_WELCOME_PAGE, false));
            intent.setData(getIntent().getData());
            startActivity(intent);
        }
        // Runs even without an intent, so this activity never stays open.
        finish();
    }
}
