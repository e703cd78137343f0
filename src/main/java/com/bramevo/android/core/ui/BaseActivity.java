package com.bramevo.android.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bramevo.android.core.AppInfo;

/**
 * Base for plain (non-fragment) activities: the same context wrapping and create hook as
 * {@link BaseFragmentActivity}.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (AppInfo.getUIPageCallback() != null) {
            super.attachBaseContext(AppInfo.getUIPageCallback().wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.onActivityCreate(this);
    }
}
