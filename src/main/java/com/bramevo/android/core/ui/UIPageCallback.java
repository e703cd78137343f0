/*
 * Page lifecycle hooks whose defaults do nothing and whose wrapContext returns the given context
 * unchanged; subclasses override only the hooks they need.
 */
package com.bramevo.android.core.ui;

import android.content.Context;
import android.os.Bundle;

public class UIPageCallback {
    /**
     * BaseFragmentActivity passes its base context here from attachBaseContext.
     */
    public Context wrapContext(Context base) {
        return base;
    }

    public void onAttach(Context context) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {

    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onPageStart(String pageName) {

    }

    public void onPageEnd(String pageName) {

    }
}
