/*
 * Forwards page lifecycle events to app-wide helpers. Toast state is restored on create and saved
 * together with the instance state, the in-memory image cache is cleared whenever any page is
 * destroyed, whatever its tag, and resume does nothing.
 */
package com.bramevo.android.similarity_operation_provider;

import android.content.Context;
import android.os.Bundle;

import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.similarity.operation_provider.IPageLifecycleProvider;
import com.bramevo.android.similarity.view.SuperToast.SuperActivityToast;

public class PageLifecycleProvider implements IPageLifecycleProvider {

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        SuperActivityToast.onRestoreState(context,savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SuperActivityToast.onSaveState(outState);
    }

    @Override
    public void onDestroy(String tag) {
        RecyclingImageLoader.clearMemoryCache();
    }

    @Override
    public void onResume(String tag) {

    }
}
