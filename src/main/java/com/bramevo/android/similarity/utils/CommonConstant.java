/*
 * Relative directory paths for patch and bundle files, joined with the platform separator.
 */
package com.bramevo.android.similarity.utils;

import java.io.File;

public class CommonConstant {
    public static final String PATCH_DIR = "blued" + File.separator + "patch";
    public static final String BUNDLE_DIR = "blued" + File.separator + "bundle";

}
