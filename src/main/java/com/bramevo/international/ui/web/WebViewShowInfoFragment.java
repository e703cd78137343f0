/*
 * Shows a web page through a BaseWebView inside a TerminalActivity, with a title bar (back, title,
 * share, close), a progress bar, a not-found panel and, for fromTag 7, an agree/disagree bar that
 * returns a result code to the caller. The static open overloads pack the URL and options into a
 * Bundle. onCreateView reads that Bundle once, builds the title bar, the agreement bar and the
 * remaining views in that order, then loads the URL. BaseWebView callbacks drive the progress,
 * title, close button and agreement bar. The share menu dispatches to BaseWebView share actions.
 * userInteracted decides whether onStop finishes the activity.
 */
package com.bramevo.international.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.CommonTools;
import com.bramevo.android.web.BaseWebView;
import com.bramevo.international.R;
import com.bramevo.international.ui.live.model.CreateLiveMessageEvent;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.model.SharedItemFilter;
import com.bramevo.international.ui.user.view.PersonalShareControllerDialog;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the click listener for the back, share, close, hint-close and not-found views;
 * onClick dispatches by view id.
 */
public class WebViewShowInfoFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private TextView hintCloseButton;
    /**
     * Mode chosen by the caller through "from_tag": 7 turns on the agreement bar and result codes,
     * and initTitleBar maps the other values to share-button visibility.
     */
    private int fromTag = 0;
    /**
     * Package-private so HideHintAnimationListener in the same package can read and animate it.
     */
    LinearLayout hintLayout;
    private View agreementLayout;
    private TextView agreeButton;
    private TextView disagreeButton;
    /**
     * 顶部标题栏布局
     */
    private ViewGroup titleBar;
    /**
     * 分享按钮
     */
    private TextView shareButton;
    /**
     * 返回按钮
     */
    private TextView backButton;
    /**
     * 页面标题
     */
    private TextView titleText;
    /**
     * 关闭按钮
     */
    private TextView closeButton;

    /**
     * 网址
     */

    private String url = "";
    /**
     * Replaces the WebView after a load error; tapping it reloads the page and brings the WebView
     * back.
     */
    private LinearLayout notFoundLayout;
    /**
     * Caller-supplied title, applied over the page's own title only when titleSticky is true.
     */
    private String titleName = "";
    private Boolean titleSticky = false;

    /**
     * WebView视图
     */
    private BaseWebView webView;

    /**
     * RootView
     */
    private ViewGroup rootView;

    /**
     * 加载进度条
     */
    private ProgressBar progressBar;

    /**
     * Makes checkWebList run only on the first page finish that passes the activity-alive check.
     */
    private boolean webListChecked = false;

    /**
     * Set on a URL-changing page start or finish, on a touch release over the WebView, or on any
     * share-menu pick, and never cleared. While it is false, onStop finishes the activity.
     */
    private boolean userInteracted = false;
    private boolean hideRightButton = false;

    /**
     * 加载Fragment对应的布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view survives view recreation. On later calls it is detached from its old
        // parent and returned as is, so arguments are not re-read and the page is not reloaded.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.activity_webview_showinfo, null);
            activity = getActivity();
            if (null != getArguments()) {
                url = getArguments().getString("web_url");
                // IF_HORI_FORBID false lets the sensor rotate the activity; when it is true, the
                // activity's orientation request is left unchanged.
                if (!getArguments().getBoolean("IF_HORI_FORBID")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                titleName = getArguments().getString("title_name");
                titleSticky = getArguments().getBoolean("titlesticky");
                fromTag = getArguments().getInt("from_tag");
                hideRightButton = getArguments().getBoolean("hide_right_btn");
            }

            // Order matters. initTitleBar reads fromTag and hideRightButton set above and creates
            // titleText for later setTitle calls. initViews creates webView, which loadUrl needs.
            initTitleBar();
            initAgreementView();
            initViews();
            loadUrl();
        } else {
            // A view can have only one parent, so the cached root is removed from the old
            // container before being returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void loadUrl() {
        this.webView.loadUrl(url, titleName);
    }


    private void initAgreementView() {
        this.agreementLayout = rootView.findViewById(R.id.webview_bottom_agreement);
        this.agreementLayout.setVisibility(View.GONE);
        this.agreeButton = (TextView) agreementLayout.findViewById(R.id.tv_agree);
        this.disagreeButton = (TextView) agreementLayout.findViewById(R.id.tv_disagree);
        // Only fromTag 7 wires the buttons; the bar stays GONE until onPageFinished makes it
        // visible.
        switch (fromTag) {
            case 7:
                agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Agreeing asks for confirmation first; only the dialog's confirm action
                        // returns RESULT_OK and finishes the activity.
                        CommonAlertDialog.showDialog(getActivity(), null,
                                getActivity().getResources().getString(R.string.web_convention_title), getActivity().getResources().getString(R.string.web_convention_content),
                                getActivity().getResources().getString(R.string.common_cancel),
                                getActivity().getResources().getString(R.string.web_convention_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                        getActivity().setResult(Activity.RESULT_OK, null);
                                        getActivity().finish();
                                    }
                                },
                                null, null, true);
                    }
                });

                disagreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Declining returns RESULT_CANCELED and finishes at once, without a
                        // dialog.
                        getActivity().setResult(Activity.RESULT_CANCELED, null);
                        getActivity().finish();
                    }
                });

                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes can arrive before onCreateView has built the title bar.
        if (titleBar == null) {
            return;
        }
        // Landscape hides the title bar, and portrait shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    public static void open(Context context, String url, String titleName, Boolean titleSticky, boolean hidRight, int fromTag) {
        // Opens nothing when BaseWebView.interceptUrl reports that it handled the URL itself.
        if (BaseWebView.interceptUrl(context, url, null)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("title_name", titleName);
        bundle.putBoolean("titlesticky", titleSticky);
        bundle.putBoolean("hide_right_btn", hidRight);
        bundle.putInt("from_tag", fromTag);
        // Hiding the right button also sets IF_HORI_FORBID, which makes onCreateView skip the
        // sensor orientation request.
        if (hidRight) {
            bundle.putBoolean("IF_HORI_FORBID", true);
        } else {
            bundle.putBoolean("IF_HORI_FORBID", false);
        }
        TerminalActivity.showFragment(context, WebViewShowInfoFragment.class, bundle);
    }

    public static void open(Context context, String url, String titleName, Boolean titleSticky) {
        open(context, url, titleName, titleSticky, false, 0);
    }

    public static void open(Context context, String url) {
        open(context, url, "", false, false, 0);
    }

    public static void open(Context context, String url, boolean hidRigh) {
        open(context, url, "", false, hidRigh, 0);
    }

    /**
     * Unlike the other fromTag overload, this one also hides the share button by default and
     * forbids sensor rotation, because hidRight is passed as true.
     */
    public static void open(Context context, String url, int fromTag) {
        open(context, url, "", false, true, fromTag);
    }

    public static void open(Context context, String url, String titleName) {
        open(context, url, titleName, false, false, 0);
    }

    public static void open(Context context, String url, String titleName, int fromTag) {
        open(context, url, titleName, false, false, fromTag);
    }

    /**
     * 初始化Title栏与Title栏位上按钮的监听
     */
    private void initTitleBar() {
        titleBar = (ViewGroup) rootView.findViewById(R.id.web_title);
        backButton = (TextView) titleBar.findViewById(R.id.ctt_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.ctt_center);
        titleText.setText(getResources().getString(R.string.biao_web_pageing));
        shareButton = (TextView) titleBar.findViewById(R.id.ctt_right);
        shareButton.setOnClickListener(this);
        closeButton = (TextView) titleBar.findViewById(R.id.ctt_close);
        closeButton.setOnClickListener(this);
        // Values 1–6 and 8 always hide share. Any other value, including 7 and 0, follows
        // hideRightButton. onShareButtonState can still change the result later.
        switch (fromTag) {
            case 1:
                shareButton.setVisibility(View.GONE);
                break;
            case 2:
                shareButton.setVisibility(View.GONE);
                break;
            case 3:
                shareButton.setVisibility(View.GONE);
                break;
            case 4:
                shareButton.setVisibility(View.GONE);
                break;
            case 5:
                shareButton.setVisibility(View.GONE);
                break;
            case 6:
                shareButton.setVisibility(View.GONE);
                break;
            case 8:
                shareButton.setVisibility(View.GONE);
                break;
            default:
                if (hideRightButton) {
                    shareButton.setVisibility(View.GONE);
                } else {
                    shareButton.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * 初始化Fragment用到的View
     */
    public void initViews() {
        // Every view the web callback and touch listener touch is looked up here, before
        // BaseWebView is created.
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        hintCloseButton = ((TextView) rootView.findViewById(R.id.tv_hint_close));
        hintLayout = ((LinearLayout) rootView.findViewById(R.id.ll_hint));

        notFoundLayout = (LinearLayout) rootView.findViewById(R.id.ll_page_not_found);
        notFoundLayout.setOnClickListener(this);
        notFoundLayout.setVisibility(View.GONE);

        hintCloseButton.setOnClickListener(this);


        WebView vs = ((WebView) rootView.findViewById(R.id.wv));


        // The callback uses progressBar, notFoundLayout, closeButton and agreementLayout, which
        // are all assigned before this point.
        webView = new BaseWebView(this, vs, rootView, new BaseWebView.WebCallback() {

            @Override
            public void onReceivedTitle(BaseWebView view, String title) {
                // Ignores titles that arrive after the fragment is no longer active.
                if (CommonTools.isFragmentActive(WebViewShowInfoFragment.this)) {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(BaseWebView view, int newProgress) {
                // At 100 the bar is hidden and reset to 0, so the next load starts empty. At 40 it
                // is shown at 40.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onPageStarted(BaseWebView view, String url, boolean urlChange) {
                if (urlChange) {
                    userInteracted = true;
                }
            }

            @Override
            public void onPageFinished(BaseWebView view, String url, boolean urlChange) {
                if (urlChange) {
                    userInteracted = true;
                }
                // Skips every view update once the activity is gone.
                if (CommonTools.isActivityAlive(getActivity())) {
                    updateCloseButton();
                    if (!webListChecked) {
                        webListChecked = true;
                        checkWebList();
                    }
                    // If no title has replaced the loading placeholder, this swaps in the generic
                    // page title or the sticky name.
                    resetTitle();
                    switch (fromTag) {
                        case 7:
                            agreementLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            @Override
            public void onReceivedError(BaseWebView view, int errorCode, String description, String failingUrl) {
                // Hides the WebView and shows the not-found panel. Tapping the panel, or Refresh
                // in the share menu, undoes this.
                view.getWebView().setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShareButtonState(String type) {
                // Lets BaseWebView override the share visibility chosen in initTitleBar; any value
                // other than "show" or "hide" leaves it unchanged.
                if ("show".equals(type)) {
                    shareButton.setVisibility(View.VISIBLE);
                } else if ("hide".equals(type)) {
                    shareButton.setVisibility(View.GONE);
                }
            }
        });
        vs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger release. Returning false lets the WebView still handle the
                // touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userInteracted = true;
                    if (webView.getWebView().canGoBack()) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                    String currentUrl = webView.getUrl();
                    // When the current page is a bundled asset page, a tap reloads the original
                    // url. clearCache(false) clears only the in-memory cache, not disk files.
                    if (!StringDealwith.isNullOrEmpty(currentUrl) && currentUrl.contains("file:///android_asset/")) {
                        webView.getWebView().clearCache(false);
                        webView.openUrl(url);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!webView.handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    /**
     * Close is shown only when there is WebView history, since back then navigates within the page
     * rather than finishing.
     */
    private void updateCloseButton() {
        if (webView.getWebView().canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void checkWebList() {
        String[] webList = getResources().getStringArray(R.array.blued_weblist);
        String currentUrl = webView.getUrl();
        LogUtils.errorTagged("get web url", currentUrl);
        for (int i = 0; i < webList.length; i++) {
            if (currentUrl.toLowerCase().contains(webList[i])) {
                break;
            }
        }


    }

    /**
     * A title still equal to the loading placeholder means none was received; setTitle("") then
     * falls back to the generic title.
     */
    public void resetTitle() {
        String titleStr = titleText.getText().toString();
        if (getResources().getString(R.string.biao_web_pageing).equals(titleStr)) {
            setTitle("");
        }
    }

    /**
     * An empty or null received title shows the generic page title. A non-empty titleName with
     * titleSticky true then overrides whatever was set.
     */
    public void setTitle(String receivedTitle) {
        if (StringDealwith.isNullOrEmpty(receivedTitle)) {
            titleText.setText(this.getResources().getString(R.string.biao_web_page));
        } else {
            titleText.setText(receivedTitle);
        }
        if (!StringDealwith.isNullOrEmpty(titleName) && titleSticky) {
            titleText.setText(titleName);
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_hint_close:
                // The layout is also set to GONE right away, which makes
                // HideHintAnimationListener's delayed check skip its own hide animation.
                Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
                hideAnimation.setFillAfter(true);
                hintLayout.startAnimation(hideAnimation);
                hintLayout.setVisibility(View.GONE);
                break;
            case R.id.ctt_left:
                onBackPressed2();
                break;
            case R.id.ctt_right:
                showShareDialog();
                break;
            case R.id.ctt_close:
                getActivity().finish();
                break;
            case R.id.ll_page_not_found:
                // Reloads and restores the WebView in place of the not-found panel, the same as
                // Refresh in the share menu.
                webView.getWebView().reload();
                webView.getWebView().setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog reports picks by row and display label, so the labels are loaded first and
     * matched by equality. Row 0 holds share targets; row 1 holds copy, browser and refresh.
     */
    public void showShareDialog() {
        BuriedPointTool.getInstance().sendBuriedPoint("built-in_browser", "browser>popup[bottom]>on");
        String forwardString = activity.getResources().getString(R.string.forward_to);
        String timelineString = activity.getResources().getString(R.string.share_to_timeline);
        String facebookString = activity.getResources().getString(R.string.ssdk_facebook);
        String facebookLiteString = activity.getResources().getString(R.string.ssdk_facebook_lite);
        String twitterString = activity.getResources().getString(R.string.ssdk_twitter);
        String copyUrlString = activity.getResources().getString(R.string.web_share_copy_url);
        String browserString = activity.getResources().getString(R.string.web_share_browser);
        String refreshString = activity.getResources().getString(R.string.web_share_refresh);

        SharedItemFilter filter = new SharedItemFilter();
        filter.isWebShared = true;
        PersonalShareControllerDialog.show(activity, filter,
                new PersonalShareControllerDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick2(int line, String name) {
                        userInteracted = true;
                        // A label that matches no string in its row does nothing beyond marking
                        // the user as interacted.
                        if (line == 0) {
                            if (name.equals(forwardString)) {
                                // 转发
                                BuriedPointTool.getInstance().sendBuriedPoint("built-in_browser", "browser>popup[bottom]>btn[forward]>click");
                                webView.handleShareAction("forward");
                            } else if (name.equals(timelineString)) {
                                // 分享到朋友圈
                                BuriedPointTool.getInstance().sendBuriedPoint("built-in_browser", "browser>popup[bottom]>btn[timeline]>click");
                                webView.handleShareAction("timeline");
                            } else if (name.equals(facebookString)) {
                                // FB好友
                                BuriedPointTool.getInstance().sendBuriedPoint("built-in_browser", "browser>popup[bottom]>btn[facebook]>click");
                                webView.handleShareAction("fb");
                            } else if (name.equals(facebookLiteString)) {
                                // FB Lite
                                BuriedPointTool.getInstance().sendBuriedPoint("built-in_browser", "browser>popup[bottom]>btn[facebooklite]>click");
                                // Facebook Lite bypasses handleShareAction and goes through
                                // ShareTool with the page URL and BaseWebView's share content.
                                ShareTool.getInstance()
                                        .shareContentAndDismiss(
                                                getActivity(),
                                                null,
                                                webView.getWebView(),
                                                webView.getUrl(),
                                                getActivity().getResources().getString(R.string.biao_common_share),
                                                webView.getShareContent(),
                                                0,
                                                "fb_lite",
                                                null
                                        );
                            } else if (name.equals(twitterString)) {
                                // Twitter
                                BuriedPointTool.getInstance().sendBuriedPoint("built-in_browser", "browser>popup[bottom]>btn[twitter]>click");
                                webView.handleShareAction("twitter");
                            }
                        } else if (line == 1) {
                            // 第二栏
                            if (name.equals(copyUrlString)) {
                                // 复制链接
                                webView.handleShareAction("copy");
                            } else if (name.equals(browserString)) {
                                // 浏览器打开链接
                                webView.handleShareAction("browser");
                            } else if (name.equals(refreshString)) {
                                // 刷新
                                webView.getWebView().reload();
                                webView.getWebView().setVisibility(View.VISIBLE);
                                notFoundLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onBackPressed2() {
        return handleBack();
    }

    /**
     * Returns true when it stepped back in WebView history. Otherwise it finishes the activity and
     * returns false: with RESULT_CANCELED for fromTag 7, or after posting a CreateLiveMessageEvent
     * for every other tag.
     */
    public boolean handleBack() {
        boolean isFirstStack = false;
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
            isFirstStack = true;
        } else {
            switch (fromTag) {
                case 7:
                    getActivity().setResult(Activity.RESULT_CANCELED, null);
                    getActivity().finish();
                    break;
                default:
                    EventBus.getDefault().post(new CreateLiveMessageEvent());
                    getActivity().finish();
            }
        }

        return isFirstStack;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls so BaseWebView can resume and pause its WebView together with
        // the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the user has not interacted by the time the screen stops, the activity is finished.
        // After any interaction it stays in the back stack.
        if (!userInteracted) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets BaseWebView release its WebView when the fragment itself is destroyed, not just its
        // view.
        webView.onDestroy();
    }

}
