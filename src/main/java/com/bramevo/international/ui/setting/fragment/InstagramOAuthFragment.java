/*
 * Runs Instagram authorisation in a WebView as the view half of InstagramOAuthContract, and hands
 * the decisions to InstagramOAuthPresenter. The presenter supplies the page through showAuthUrl
 * and drives the loading dialog, errors and closing through the other view methods. The
 * WebViewClient watches each navigation. On reaching REDIRECT_URI, it either passes the code to
 * requestAccessToken or toasts error_description and closes the page. Both the title-bar back
 * button and the system back key go through cancelAuth.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.contract.InstagramOAuthContract;
import com.bramevo.international.ui.setting.presenter.InstagramOAuthPresenter;
import com.bramevo.international.utils.CommonMethod;

/**
 * Instagram's authorise page in a web view. When Instagram redirects to the app's redirect
 * address, the code (or the refusal) is taken from it; a bound account returns RESULT_OK.
 * Argument "is_open": whether Instagram photos are synced.
 */
public class InstagramOAuthFragment extends BaseFragment implements InstagramOAuthContract.View {

    /**
     * Created only after the WebView and dialog exist, because start() runs right away and may
     * call back into the view.
     */
    private InstagramOAuthContract.Presenter presenter;
    private WebView webView;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instagram_oauth, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText("Instagram");
        rootView.findViewById(R.id.ctt_right).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelAuth();
            }
        });
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        webView = (WebView) rootView.findViewById(R.id.wv);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other address loads normally in the WebView.
                if (!url.startsWith(InstagramOAuthPresenter.REDIRECT_URI)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // For example, a redirect ending in ?code=abc passes "abc" on. A redirect without
                // a code parameter counts as a refusal.
                String code = uri.getQueryParameter("code");
                if (code != null) {
                    presenter.requestAccessToken(code, getRequestHost());
                } else {
                    showError(uri.getQueryParameter("error_description"));
                    finishPage();
                }
                // true stops the WebView from loading the redirect address itself.
                return true;
            }
        });
        presenter = new InstagramOAuthPresenter(this, getArguments().getBoolean("is_open"));
        presenter.start();
        return rootView;
    }

    @Override
    public boolean onBackPressed2() {
        presenter.cancelAuth();
        // Handled like the title-bar back button, so the presenter decides how the page closes.
        return true;
    }

    @Override
    public void showAuthUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void showLoading() {
        CommonMethod.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {
        CommonMethod.closeDialog(loadingDialog);
    }

    @Override
    public void showError(String errorMsg) {
        AppMethods.showToast(errorMsg);
    }

    @Override
    public void onAuthSuccess() {
        // The only place RESULT_OK is set; finishPage closes without setting a result.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void finishPage() {
        getActivity().finish();
    }

    @Override
    public IRequestHost getRequestHost() {
        // The presenter's requests use this fragment's fragmentActive as their host, as the other
        // pages' requests do.
        return fragmentActive;
    }
}
