/*
 * Base activity that ties lifecycle, key, permission and state-save events to app-wide services.
 * An optional page callback from AppInfo can wrap the base context and is told of restores, saves
 * and permission results; each hook is skipped when AppInfo returns no callback. Back presses and
 * key events go first to one registered listener, and the AppCompatActivity default runs only if
 * that listener does not return true. onStart and onStop bracket page timing through PageTimeUtils
 * unless isPageTimeIgnored is true.
 */
package com.bramevo.android.core.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.utils.Log;
import com.bramevo.android.core.utils.PageTimeUtils;

/**
 * FragmentActivity基类
 */
public class BaseFragmentActivity extends AppCompatActivity implements PageTimeUtils.APMInterface {

    /**
     * Static, so it is shared by every instance: it holds the simple class name of the fragment
     * last attached to any of these activities, and it is empty until the first attach.
     */
    public static String attachedFragmentName = "";
    /**
     * Created in onCreate only if still null, then released and nulled in onDestroy, so it exists
     * from creation to destruction.
     */
    public ActivityFragmentActive fragmentActive = null;

    public interface IOnBackPressedListener {
        boolean onBackPressed2();
    }

    public interface IOnKeyListener {
        boolean onKeyDown2(int keyCode, KeyEvent keyEvent);
        boolean onKeyUp2(int keyCode, KeyEvent keyEvent);
    }

    /**
     * Only one listener of each kind at a time; the setters replace the previous one, and null
     * clears it.
     */
    private IOnBackPressedListener backPressedListener = null;
    private IOnKeyListener keyListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BaseFragmentActivity", getClass().getName() + " onCreate()");
        AppInfo.onActivityCreate(this);
        if (fragmentActive == null) {
            fragmentActive = new ActivityFragmentActive(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("BaseFragmentActivity", getClass().getName() + " onDestroy()");
        if (fragmentActive != null) {
            fragmentActive.release();
            fragmentActive = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the callback's wrapContext decides which context the activity
        // is built on; with no callback the given context is used unchanged.
        if (
            AppInfo.getUIPageCallback() != null) {
            super.attachBaseContext(AppInfo.getUIPageCallback().wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("BaseFragmentActivity", getClass().getName() + " onRestoreInstanceState()");
        if (AppInfo.getUIPageCallback() != null) {
            AppInfo.getUIPageCallback().onRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v("BaseFragmentActivity", getClass().getName() + " onSaveInstanceState()");
        if (AppInfo.getUIPageCallback() != null) {
            AppInfo.getUIPageCallback().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        attachedFragmentName = fragment.getClass().getSimpleName();
    }

    @TargetApi(11)
    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        attachedFragmentName = fragment.getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        // A listener returning true consumes the press; with no listener or a false result, the
        // default back handling runs, such as finishing the activity.
        if (backPressedListener == null || !backPressedListener.onBackPressed2()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Same rule as for back presses: if the listener returns true, this returns true and the
        // superclass never sees the key.
        if (keyListener != null && keyListener.onKeyDown2(keyCode, keyEvent)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyListener != null && keyListener.onKeyUp2(keyCode, keyEvent)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, keyEvent);
        }
    }

    public void setOnBackPressedListener(IOnBackPressedListener l) {
        backPressedListener = l;
    }

    public IOnBackPressedListener getOnBackPressedListener() {
        return backPressedListener;
    }

    public void setOnKeyListener(IOnKeyListener l) {
        keyListener = l;
    }

    public IOnKeyListener getOnKeyListener() {
        return keyListener;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The page callback sees the result before super passes it on.
        if (AppInfo.getUIPageCallback() != null) {
            AppInfo.getUIPageCallback().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("BaseFragmentActivity", getClass().getName() + " onStart()");
        // Start and end each call isPageTimeIgnored separately, so an override must return a
        // constant value to keep every startPage matched by an endPage.
        if (!isPageTimeIgnored()) {
            PageTimeUtils.startPage(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("BaseFragmentActivity", getClass().getName() + " onStop()");
        if (!isPageTimeIgnored()) {
            PageTimeUtils.endPage(this);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    public boolean isPageTimeIgnored() {
        return false;
    }
}
