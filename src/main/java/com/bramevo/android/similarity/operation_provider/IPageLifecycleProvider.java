package com.bramevo.android.similarity.operation_provider;

import android.content.Context;
import android.os.Bundle;

/**
 * App-side hooks run at the lifecycle steps of every page; the tag names the page.
 */
public interface IPageLifecycleProvider {

    void onCreate(Context context, Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onDestroy(String tag);

    void onResume(String tag);
}
