package com.bramevo.android.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.h5.BluedUrlHandler;
import com.bramevo.android.similarity.h5.BluedUrlParser;
import com.bramevo.android.similarity.h5.js.JSExecutor;
import com.bramevo.international.R;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.utils.ShareTool;

/**
 * Drives a page's WebView: settings, page events to a WebCallback, in-app links (the app's
 * scheme) to BluedUrlHandler, file pickers for upload fields, and the share menu's actions for
 * the page on show.
 */
public class BaseWebView implements JSExecutor {

    private static final int REQUEST_FILE_CHOOSER = 0x5701;

    public interface WebCallback {
        void onReceivedTitle(BaseWebView view, String title);

        void onProgressChanged(BaseWebView view, int newProgress);

        /** urlChange is true when the page is another address than the one before. */
        void onPageStarted(BaseWebView view, String url, boolean urlChange);

        void onPageFinished(BaseWebView view, String url, boolean urlChange);

        void onReceivedError(BaseWebView view, int errorCode, String description, String failingUrl);

        /** "show" or "hide" for the page's share button. */
        void onShareButtonState(String type);
    }

    private final Fragment fragment;
    private final WebView webView;
    private final WebCallback callback;
    private String title;
    private String lastStartedUrl;
    private String lastFinishedUrl;
    private ValueCallback<Uri[]> fileCallback;

    /**
     * @param root the page's root view, which holds the WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Fragment fragment, WebView webView, ViewGroup root, WebCallback callback) {
        this.fragment = fragment;
        this.webView = webView;
        this.callback = callback;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interceptUrl(view.getContext(), url, BaseWebView.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                boolean urlChange = lastStartedUrl != null && !lastStartedUrl.equals(url);
                lastStartedUrl = url;
                BaseWebView.this.callback.onPageStarted(BaseWebView.this, url, urlChange);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                boolean urlChange = lastFinishedUrl != null && !lastFinishedUrl.equals(url);
                lastFinishedUrl = url;
                BaseWebView.this.callback.onPageFinished(BaseWebView.this, url, urlChange);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BaseWebView.this.callback.onReceivedError(BaseWebView.this, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                BaseWebView.this.callback.onReceivedTitle(BaseWebView.this, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BaseWebView.this.callback.onProgressChanged(BaseWebView.this, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                fileCallback = filePathCallback;
                BaseWebView.this.fragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
    }

    /**
     * Handles an in-app link (the app's scheme) without loading it; other addresses are left to
     * the caller.
     *
     * @param executor answers the page's JavaScript callbacks; null outside a WebView
     * @return true when the link was handled here
     */
    public static boolean interceptUrl(Context context, String url, JSExecutor executor) {
        if (!BluedUrlParser.isAppUrl(url)) {
            return false;
        }
        BluedUrlHandler.handle(context, new BluedUrlParser(url), executor);
        return true;
    }

    /**
     * @param title shown as the share title; the page's own title when empty
     */
    public void loadUrl(String url, String title) {
        this.title = title;
        openUrl(url);
    }

    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void execute(WebView webView, String js) {
        webView.loadUrl(js);
    }

    /** The text shared with the page's address: its title. */
    public String getShareContent() {
        return title != null && !title.isEmpty() ? title : webView.getTitle();
    }

    /**
     * Shares the page: "copy" its address, "browser" opens it outside, "forward" sends it in a
     * chat, the others ("fb", "twitter", "timeline") go to ShareTool by that platform name.
     */
    public void handleShareAction(String type) {
        Activity activity = fragment.getActivity();
        String url = getUrl();
        if ("copy".equals(type)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
            AppMethods.showToast(R.string.copy);
        } else if ("browser".equals(type)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if ("forward".equals(type)) {
            BluedForwardUtils.getInstance().forwardWebPage(activity, url, Uri.parse(url).getHost(), "",
                    webView.getTitle(), getShareContent());
        } else {
            ShareTool.getInstance().shareContentAndDismiss(activity, null, webView, url,
                    activity.getString(R.string.biao_common_share), getShareContent(), 0, type, null);
        }
    }

    /** Delivers the file picked for an upload field; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || fileCallback == null) {
            return false;
        }
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        fileCallback = null;
        return true;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        webView.destroy();
    }
}
