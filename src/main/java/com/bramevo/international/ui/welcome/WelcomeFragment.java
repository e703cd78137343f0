/*
 * Runs the splash step. show() goes straight to openNext when WelcomeADManager has no image for
 * today, and otherwise hosts this fragment in a TerminalActivity. The fragment draws the image,
 * starts a timer of getShowSeconds and asks for the location permission at the same time. Two
 * flags collect the two events, and goOn leaves only when the splash is over (timer or skip tap)
 * and the permission is answered, then opens home or sign-in once and finishes the host activity.
 */
package com.bramevo.international.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.PermissionHelper;
import com.bramevo.international.R;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.home.manager.WelcomeADManager;
import com.bramevo.international.ui.login_register.SignInActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedCommonUtils;

import java.io.File;
import java.util.List;

/**
 * The welcome step: shows today's splash ad when one is downloaded (and asks for the location
 * permission meanwhile), then opens home, or sign-in when nobody is logged in.
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_OPEN_HOME = "arg_open_home";

    /**
     * Set once this page has asked for the location permission, so later location requests
     * don't ask again.
     */
    public static boolean locationPermissionRequested = false;

    private boolean openHome;
    private boolean splashOver;
    private boolean permissionAnswered;
    /**
     * Guards against opening the next screen twice, since the timer, the skip tap and both
     * permission callbacks each call goOn.
     */
    private boolean opened;

    public static void show(Activity activity, boolean openHome) {
        if (WelcomeADManager.getInstance().getTodayImage() == null) {
            // No splash to show: go on at once.
            openNext(activity, openHome);
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean(ARG_OPEN_HOME, openHome);
        TerminalActivity.showFragment(activity, WelcomeFragment.class, args);
    }

    /**
     * The screen after the welcome step; nothing when openHome is false.
     */
    public static void openNext(Context context, boolean openHome) {
        if (!openHome) {
            return;
        }
        if (UserInfo.getInstance().isLoggedIn()) {
            HomeArgumentHelper.openHome(context);
        } else {
            SignInActivity.launch(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, or without the key, the next screen is opened; only an explicit false
        // ends the step without opening anything.
        openHome = getArguments() == null || getArguments().getBoolean(ARG_OPEN_HOME, true);
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        ImageView splashView = rootView.findViewById(R.id.welcome_splash);
        File image = WelcomeADManager.getInstance().getTodayImage();
        if (image != null) {
            splashView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
        rootView.findViewById(R.id.welcome_skip).setOnClickListener(this);
        // The delay is the ad's seconds times 1000, for example 3 seconds waits 3000 ms; the long
        // literal keeps the product a long.
        postDelayedIfActive(new Runnable() {
            @Override
            public void run() {
                splashOver = true;
                goOn();
            }
        }, WelcomeADManager.getInstance().getShowSeconds() * 1000L);
        askLocationPermission();
        return rootView;
    }

    private void askLocationPermission() {
        locationPermissionRequested = true;
        PermissionHelper.checkLocationPermission(getActivity(), new PermissionHelper.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                // Location is requested only after a grant; a denial still counts as an answer, so
                // the page can close either way.
                BluedCommonUtils.requestLocation(true, 30, false, null);
                permissionAnswered = true;
                goOn();
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                permissionAnswered = true;
                goOn();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The skip button only ends the splash wait; if the permission question is still open, the
        // page stays until it is answered.
        splashOver = true;
        goOn();
    }

    private void goOn() {
        // A null activity means the fragment is no longer attached, so nothing is opened or
        // finished.
        if (splashOver && permissionAnswered && !opened && getActivity() != null) {
            opened = true;
            openNext(getActivity(), openHome);
            getActivity().finish();
        }
    }
}
