/*
 * TerminalActivity with a transparent window background, started through WrapIntent to host a
 * given Fragment class with its arguments. The static helpers build that intent, start it
 * directly, or start it for a result returned to the calling fragment. An optional listener runs
 * whenever the window focus changes.
 */
package com.bramevo.android.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.bramevo.android.core.utils.Log;

public class TransparentActivity extends TerminalActivity {

    public static WrapIntent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return new WrapIntent(context, fragmentClass, args, TransparentActivity.class);
    }

    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        createIntent(context, fragmentClass, args).start();
    }

    public static void startForResult(Fragment f, Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        // Uses the fragment's activity as the context, so f must be attached when this is called.
        createIntent(f.getActivity(), fragmentClass, args).startForResult(requestCode, f);
    }

    public interface ILoadFinishedListener {
        void onLoadFinished();
    }

    private Handler handler = new Handler();
    private ILoadFinishedListener loadFinishedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("PendingActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so that it replaces any background the theme applied.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onDestroy() {
        Log.i("PendingActivity", "onDestory");
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, whenever a listener is set.
        if (loadFinishedListener != null) {
            loadFinishedListener.onLoadFinished();
        }
    }
}
