package com.bramevo.international.utils;

import android.os.Environment;

import com.bramevo.android.core.AppInfo;

import java.io.File;

/**
 * App-wide places: where saved pictures go.
 */
public class GlobalValue {

    private static final GlobalValue instance = new GlobalValue();

    public static GlobalValue getInstance() {
        return instance;
    }

    /** The app's pictures folder, created when missing; ends with a separator. */
    public String getImageSaveDir() {
        File dir = AppInfo.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // no external storage: the app's private files
            dir = new File(AppInfo.getAppContext().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
