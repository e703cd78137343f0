/*
 * Subclass of TerminalActivity whose getAssets() always goes through getResources(), so asset
 * lookups use the Resources object.
 */
package com.bramevo.android.core.ui;

import android.content.res.AssetManager;

/**
 * 避免Android 7上WebView崩溃：WebView所在的Activity继承该类，
 * getAssets()改为返回Resources中的AssetManager
 */

public class FixAndroid7WebviewCrashActivity extends TerminalActivity {
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
}
