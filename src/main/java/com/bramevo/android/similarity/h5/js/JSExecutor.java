package com.bramevo.android.similarity.h5.js;

import android.webkit.WebView;

/**
 * Runs JavaScript in the web page that sent an in-app action, to answer it.
 */
public interface JSExecutor {

    void execute(WebView webView, String js);

    WebView getWebView();
}
