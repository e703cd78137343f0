/*
 * Shows whether the user's account is linked to Facebook, Twitter or Google, and links or unlinks
 * it. The platform tag and any existing binding arrive in the fragment arguments and decide the
 * title, icon and texts that initHeader and updateBindState show. The link button either confirms
 * an unlink or runs that platform's login. Each login callback is posted as a numbered message to
 * the handler, which copies the token, id and nickname into fields and calls bindWithType. The
 * presenter's outcome comes back through showBindStatus, which updates the stored binding and
 * redraws the screen.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.share.facebook.FBLoginBean;
import com.bramevo.android.share.facebook.ShareFBBean;
import com.bramevo.android.share.facebook.ShareFBMainActivity;
import com.bramevo.android.share.facebook.ShareFBUtils;
import com.bramevo.android.share.twitter.TWUtils;
import com.bramevo.android.share.twitter.TwitterLoginBean;
import com.bramevo.international.R;
import com.bramevo.international.model.BindingThird;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.model.GoogleLoginBean;
import com.bramevo.international.ui.setting.contract.AccountBindContract;
import com.bramevo.international.ui.setting.model.AccBindStatus;
import com.bramevo.international.ui.setting.presenter.AccountBindPresenter;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Acts as the View side of AccountBindContract: the presenter it creates receives bind and unbind
 * requests, and the View methods below show progress and apply results.
 */
public class AccBindFTGFragment extends BaseFragment implements View.OnClickListener,AccountBindContract.View {

    private String TAG = AccBindFTGFragment.class.getSimpleName();
    private AccountBindContract.Presenter presenter;
    private Context context;
    private View rootView;
    private Dialog progressDialog;

    private ImageView backButton;
    private TextView titleText;
    private ImageView platformIcon;
    private ImageView dividerLine;
    private ImageView bluedLogo;
    private TextView accountNameText;
    private TextView noticeText1;
    private TextView noticeText2;
    private Button linkButton;
    private TextView unlinkNoticeText;

    /**
     * Argument keys, and the three platform tags that fromTag is compared against throughout;
     * start is the only shown producer of these arguments.
     */
    public static String bindThirdKey = "bind_third_obj";
    public static String bindFromKey = "bind_tag_from";
    public static String bindFromFacebook = "bind_tag_from_facebook";
    public static String bindFromTwitter = "bind_tag_from_twitter";
    public static String bindFromGoogle = "bind_tag_from_google";

    /**
     * True when a BindingThird is present, either from the arguments or after a successful bind;
     * onLinkClick uses it to choose between unlink and login.
     */
    private boolean isBound;
    /**
     * A tag matching none of the three values makes initHeader finish the host activity, and every
     * per-platform branch below then does nothing.
     */
    private String fromTag; //is bind from googl\fb\twiter etc
                            //bindFromGoogle , bindFromFacebook ,  bindFromTwitter
    private BindingThird bindingThird;
    /**
     * Filled by the handler when a third-party login succeeds and read by bindWithType; the
     * has-bind dialogs resend the same values with type 1.
     */
    private String accessToken;
    private String thirdUserId;
    private String thirdNickname;

    /**
     * google
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code for the Google sign-in activity; onActivityResult ignores results carrying any
     * other code.
     */
    private int googleSignInRequestCode = 901;
    private FirebaseAuth firebaseAuth;


    private final int actionBind = 0;
    private final int actionUnbind =1;
    /**
     * A null bindingThird means the platform is not yet linked, because initHeader sets isBound
     * only when the object is present.
     */
    public static void start(Context context,String threeFlag,BindingThird bindingThird){
        Bundle bundle = new Bundle();
        bundle.putString(bindFromKey,threeFlag);
        bundle.putSerializable(bindThirdKey,bindingThird);
        TerminalActivity.showFragment(context,AccBindFTGFragment.class,bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is cached across onCreateView calls so the presenter and widgets are
        // created once per fragment instance.
        if(rootView == null){
            presenter = new AccountBindPresenter(context,fragmentActive,this);
            rootView = inflater.inflate(R.layout.fragment_acc_bind_ftg, null);
            initViews();
            initHeader();
            CommonMethod.setupActivity(getActivity());
        }else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before being returned; otherwise adding it again would throw.
            if(rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The progress dialog is created here and shared by the login flows and the presenter
     * callbacks through show/hide calls.
     */
    private void initViews(){
        progressDialog = CommonMethod.getLoadingDialog(context);
        backButton = rootView.findViewById(R.id.acc_bind_back);
        backButton.setOnClickListener(this);

        titleText = rootView.findViewById(R.id.acc_bind_title);
        platformIcon = rootView.findViewById(R.id.acc_bind_icon);
        dividerLine = rootView.findViewById(R.id.acc_bind_line);
        bluedLogo = rootView.findViewById(R.id.acc_bind_blued);
        accountNameText = rootView.findViewById(R.id.acc_bind_name);
        noticeText1 = rootView.findViewById(R.id.acc_bind_text1);
        noticeText2 = rootView.findViewById(R.id.acc_bind_text2);
        linkButton = rootView.findViewById(R.id.acc_bind_link);
        linkButton.setOnClickListener(this);
        unlinkNoticeText = rootView.findViewById(R.id.acc_bind_unlink_notice);
    }

    /**
     * Must run after initViews because it writes into titleText and platformIcon and then calls
     * updateBindState, which uses every widget.
     */
    private void initHeader(){
        if(getArguments() != null){
            bindingThird = (BindingThird) getArguments().getSerializable(bindThirdKey);
            fromTag = getArguments().getString(bindFromKey);
            // The nickname from an existing binding is kept in thirdNickname, but a later login
            // overwrites it before binding.
            if(bindingThird != null){
                isBound = true;
                thirdNickname = bindingThird.name;
            }
        }

        // The title resource is a format string filled with the platform name, for example
        // "Twitter" when fromTag equals bindFromTwitter.
        if(bindFromFacebook.equals(fromTag)){
            titleText.setText(
                    String.format(
                    context.getResources().getString(R.string.acc_bind_title),
                            "Facebook"
                    )
            );
            platformIcon.setImageResource(R.drawable.acc_bind_icon_facebook);
        }else if(bindFromTwitter.equals(fromTag)){
            titleText.setText(
                    String.format(
                            context.getResources().getString(R.string.acc_bind_title),
                            "Twitter"
                    )
            );
            platformIcon.setImageResource(R.drawable.acc_bind_icon_twitter);
        }else if(bindFromGoogle.equals(fromTag)){
            titleText.setText(
                    String.format(
                            context.getResources().getString(R.string.acc_bind_title),
                            "Google"
                    )
            );
            platformIcon.setImageResource(R.drawable.acc_bind_icon_google);
        }else{
            // An unknown or missing tag ends the screen, but updateBindState below still runs once
            // with the widgets left in their layout defaults.
            getActivity().finish();
        }

        updateBindState();
    }

    /**
     * Redraws the screen from isBound, bindingThird and fromTag alone, so it is called again after
     * every successful bind or unbind.
     */
    private void updateBindState(){
        if(isBound){
            dividerLine.setVisibility(View.GONE);
            bluedLogo.setVisibility(View.GONE);
            accountNameText.setVisibility(View.VISIBLE);

            // Falls back to the generic lr_linked text when the binding has no name, for example a
            // binding created in showBindStatus from an empty thirdNickname.
            if(bindingThird != null && !TextUtils.isEmpty(bindingThird.name)){
                accountNameText.setText(bindingThird.name);
            }else{
                accountNameText.setText(
                        context.getResources().getString(R.string.lr_linked)
                );
            }
            if(bindFromFacebook.equals(fromTag)){
                noticeText1.setText(
                        String.format(context.getResources().getString(R.string.acc_bind_yes_text1),
                                "Facebook")
                );
            }else if(bindFromTwitter.equals(fromTag)){
                noticeText1.setText(
                        context.getResources().getString(R.string.acc_bind_yes_text1)
                );
                noticeText1.setText(
                        String.format(context.getResources().getString(R.string.acc_bind_yes_text1),
                                "Twitter")
                );
            }else if(bindFromGoogle.equals(fromTag)){
                noticeText1.setText(
                        context.getResources().getString(R.string.acc_bind_yes_text1)
                );
                noticeText1.setText(
                        String.format(context.getResources().getString(R.string.acc_bind_yes_text1),
                                "Google")
                );
            }
            // In the linked state only one notice line and no unlink hint are shown, and the
            // button text switches to acc_bind_unlink.
            noticeText2.setVisibility(View.GONE);
            linkButton.setText(context.getResources().getString(R.string.acc_bind_unlink));
            unlinkNoticeText.setVisibility(View.GONE);
        }else{
            // The unlinked state reverses every visibility set in the branch above, so neither
            // branch depends on the layout defaults.
            dividerLine.setVisibility(View.VISIBLE);
            bluedLogo.setVisibility(View.VISIBLE);
            accountNameText.setVisibility(View.GONE);
            // acc_bind_no_text1 names Google, so the other platforms only drop the "linked" text.
            if(bindFromFacebook.equals(fromTag)){
                noticeText1.setText("");
                noticeText2.setText(context.getResources().getString(R.string.acc_bind_no_text2));
            }else if(bindFromTwitter.equals(fromTag)){
                noticeText1.setText("");
                noticeText2.setText(context.getResources().getString(R.string.acc_bind_no_text2));
            }else if(bindFromGoogle.equals(fromTag)){

                noticeText1.setText(context.getResources().getString(R.string.acc_bind_no_text1));
                noticeText2.setText(context.getResources().getString(R.string.acc_bind_no_text2));


            }
            noticeText2.setVisibility(View.VISIBLE);
            linkButton.setText(context.getResources().getString(R.string.acc_bind_link));
            unlinkNoticeText.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Only the back and link buttons register this listener in initViews, so no other ids reach
     * the switch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.acc_bind_back:
                getActivity().finish();
                break;
            case R.id.acc_bind_link:
                onLinkClick();
                break;
        }
    }

    /**
     * The same button does both jobs; isBound decides whether a tap asks to unlink or starts a
     * login.
     */
    private void onLinkClick(){
        if(isBound){
            showUnlinkDialog();
        }else{
            startThirdLogin();
        }
    }

    /**
     * Both progress methods are also called from the handler and showBindStatus, so they act on
     * the one shared dialog.
     */
    @Override
    public void showBindingProgress() {

        CommonMethod.showDialog(progressDialog);
    }

    @Override
    public void hideBindingProgress() {
        CommonMethod.closeDialog(progressDialog);
    }

    /**
     * Only bindStatusCode 0 (success) and 1 (error) are handled; a null status or any other code
     * changes nothing and leaves the progress dialog as it is.
     */
    @Override
    public void showBindStatus(AccBindStatus accBindStatus) {
        // On success, bindOpeCode 0 records a new binding and 1 clears it; the UI is then redrawn
        // and the progress dialog closed.
        if(accBindStatus != null && accBindStatus.bindStatusCode == 0){
            //handle success
            if(accBindStatus.bindOpeCode == 0){
                //bind
                isBound = true;
                // The new binding carries only the nickname copied from the last login, which
                // updateBindState then shows as the account name.
                bindingThird = new BindingThird();
                bindingThird.name = thirdNickname;
                if(bindFromFacebook.equals(fromTag)){
                    LoginRegisterTools.setFacebookBinding(bindingThird);
                }else if(bindFromTwitter.equals(fromTag)){
                    LoginRegisterTools.setTwitterBinding(bindingThird);
                }else if(bindFromGoogle.equals(fromTag)){
                    LoginRegisterTools.setGoogleBinding(bindingThird);
                }

            }else if(1 == accBindStatus.bindOpeCode){
                //unbind
                isBound = false;
                // Clearing bindingThird makes updateBindState show the unlinked layout and sends
                // the next tap on the link button into startThirdLogin.
                bindingThird = null;
                if(bindFromFacebook.equals(fromTag)){
                    LoginRegisterTools.setFacebookBinding((BindingThird)null);
                }else if(bindFromTwitter.equals(fromTag)){
                    LoginRegisterTools.setTwitterBinding((BindingThird)null);
                }else if(bindFromGoogle.equals(fromTag)){
                    LoginRegisterTools.setGoogleBinding((BindingThird)null);
                }
            }
            updateBindState();
            hideBindingProgress();
        }else if(accBindStatus != null && 1 == accBindStatus.bindStatusCode){
            //handle errors
            hideBindingProgress();
            // Each server error code with a case opens its own dialog; any other code only hides
            // the progress and shows nothing.
            switch (accBindStatus.bindServerErrorCode){
                case 40302001:
                    // Code 40302001 gets a single-button notice with the acc_bind_no_unbind text
                    // and no follow-up action.
                    CommonAlertDialog.showSingleButtonDialog(context,null,
                            context.getResources().getString(R.string.common_dialog_notice),
                            context.getResources().getString(R.string.acc_bind_no_unbind),
                            context.getResources().getString(R.string.common_got_it),
                            null,null,true
                            );
                    break;
                case 40302002:
                    // Codes 40302002 to 40302004 share one pattern: an acc_bind_has_bind notice
                    // naming a platform, whose confirm button resends the stored login data with
                    // type 1.
                    String facebookTips = String.format(
                            context.getResources().getString(R.string.acc_bind_has_bind),
                            "Facebook"
                            );
                    CommonAlertDialog.showDialog(context,null,
                            context.getResources().getString(R.string.common_dialog_notice),
                            facebookTips,
                            "",
                            context.getResources().getString(R.string.acc_bind_link_it),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The platform string in this dialog is fixed per error code,
                                    // but bindWithType still picks the platform from fromTag.
                                    bindWithType(1);

                                }
                            },null,null,true
                    );
                    break;
                case 40302003:
                    String twitterTips = String.format(
                            context.getResources().getString(R.string.acc_bind_has_bind),
                            "Twitter"
                    );
                    CommonAlertDialog.showDialog(context,null,
                            context.getResources().getString(R.string.common_dialog_notice),
                            twitterTips,
                            "",
                            context.getResources().getString(R.string.acc_bind_link_it),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindWithType(1);
                                }
                            },null,null,true
                    );
                    break;
                case 40302004:
                    String googleTips = String.format(
                            context.getResources().getString(R.string.acc_bind_has_bind),
                            "Google"
                    );
                    CommonAlertDialog.showDialog(context,null,
                            context.getResources().getString(R.string.common_dialog_notice),
                            googleTips,
                            "",
                            context.getResources().getString(R.string.acc_bind_link_it),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindWithType(1);
                                }
                            },null,null,true
                    );
                    break;
            }
        }
    }

    /**
     * Handles the results of the third-party login callbacks
     * and starts binding on success.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Messages 1 to 3 carry Facebook success, failure and cancel, 4 to 6 Twitter, and 7 to 9
        // Google; returning false lets the Handler's own handleMessage run afterwards.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.infoTagged(TAG,"FB==CALLBACK_OK====");
                    // The Facebook path shows progress only here, after login returns, whereas the
                    // Twitter and Google paths show it before their login starts.
                    CommonMethod.showDialog(progressDialog);
                    FBLoginBean fbLoginBean = (FBLoginBean) msg.obj;
                    // A success message without a bean cannot be bound, so it just closes the
                    // progress dialog.
                    if (fbLoginBean != null){
                        accessToken = fbLoginBean.fbToken;
                        thirdUserId = fbLoginBean.fbInfoID;
                        thirdNickname = fbLoginBean.fbInfoName;
                        LogUtils.infoTagged(TAG,"facebook t_user_id,t_nickname==" + thirdUserId + "," + thirdNickname);
                        bindWithType(0);
                    }else {
                        CommonMethod.closeDialog(progressDialog);
                    }
                    break;
                case 2:
                    LogUtils.infoTagged(TAG,"==CALLBACK_ERROR====");
                    // Failure and cancel messages for every platform toast a shared text and close
                    // the dialog, so they leave isBound and the stored fields unchanged.
                    LogUtils.showToast(getResources().getString(R.string.biao_three_login_auth_error));
                    CommonMethod.closeDialog(progressDialog);
                    break;
                case 3:
                    LogUtils.infoTagged(TAG,"==CALLBACK_CANCEL====");
                    LogUtils.showToast(getResources().getString(R.string.biao_three_login_auth_cancel));
                    CommonMethod.closeDialog(progressDialog);
                    break;
                case 4:
                    LogUtils.infoTagged(TAG,"TW==CALLBACK_OK====");
                    TwitterLoginBean twitterLoginBean = (TwitterLoginBean) msg.obj;
                    if (twitterLoginBean != null){
                        accessToken = twitterLoginBean.twToken;
                        thirdUserId = twitterLoginBean.twInfoID;
                        thirdNickname = twitterLoginBean.twInfoName;
                        LogUtils.infoTagged(TAG,"twitter t_user_id,t_nickname==" + thirdUserId + "," + thirdNickname);
                        bindWithType(0);
                    }else {
                        CommonMethod.closeDialog(progressDialog);
                    }
                    break;
                case 5:
                    LogUtils.infoTagged(TAG,"==CALLBACK_ERROR====");
                    LogUtils.showToast(getResources().getString(R.string.biao_three_login_auth_error));
                    CommonMethod.closeDialog(progressDialog);
                    break;
                case 6:
                    LogUtils.infoTagged(TAG,"==CALLBACK_CANCEL====");
                    LogUtils.showToast(getResources().getString(R.string.biao_three_login_auth_cancel));
                    CommonMethod.closeDialog(progressDialog);
                    break;
                case 7:
                    LogUtils.infoTagged(TAG,"GOOGLE==CALLBACK_OK====");
                    // Runs only after the Google path in startThirdLogin has built
                    // googleApiClient; see connectGoogleClient for the sign-out it triggers.
                    connectGoogleClient ();
                    GoogleLoginBean googleLoginBean = (GoogleLoginBean) msg.obj;
                    if (googleLoginBean != null){
                        accessToken = googleLoginBean.googleToken;
                        thirdUserId = googleLoginBean.googleInfoID;
                        thirdNickname = googleLoginBean.googleInfoName;
                        LogUtils.infoTagged(TAG,"google t_user_id,t_nickname==" + thirdUserId + "," + thirdNickname);
                        // Binding uses the id token, account id and Firebase display name that
                        // firebaseAuthWithGoogle packed into the bean.
                        bindWithType(0);
                    }else {
                        CommonMethod.closeDialog(progressDialog);
                    }
                    break;
                case 8:
                    LogUtils.infoTagged(TAG,"==CALLBACK_ERROR====");
                    LogUtils.showToast(getResources().getString(R.string.biao_three_login_auth_error));
                    CommonMethod.closeDialog(progressDialog);
                    break;
                case 9:
                    LogUtils.infoTagged(TAG,"==CALLBACK_CANCEL====");
                    LogUtils.showToast(getResources().getString(R.string.biao_three_login_auth_cancel));
                    CommonMethod.closeDialog(progressDialog);
                    break;
                // Any unexpected message code only closes the progress dialog.
                default:
                    CommonMethod.closeDialog(progressDialog);
                    break;
            }
            return false;
        }
    });
    /**
     * Each platform's login reports back only through handler messages, so the final bind always
     * runs on the handler's thread and never inside a login callback.
     */
    private void startThirdLogin(){

        if(bindFromFacebook.equals(fromTag)){
            // Facebook login is started through the share helper with the login intent mode; its
            // success callback supplies an FBLoginBean instead of a share result.
            LoginRegisterTools.prepareFacebookLogin();
            ShareFBBean shareFbBean = new ShareFBBean();
            shareFbBean.intentMode = ShareFBMainActivity.INTENT_MODE_LOGIN;
            ShareFBUtils.shareToFB(context,shareFbBean,new ShareFBUtils.IShareCallback() {
                @Override
                public void onShareSuccess(String shareFrom,FBLoginBean fbLoginBean) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = fbLoginBean;
                    handler.sendMessage(msg);
                }
                @Override
                public void onShareFail() {
                    handler.sendEmptyMessage(2);
                }
                @Override
                public void onShareCancel() {
                    handler.sendEmptyMessage(3);
                }
            });
        }else if(bindFromTwitter.equals(fromTag)){
            CommonMethod.showDialog(progressDialog);
            // The Twitter callbacks map onto messages 4, 5 and 6; the progress shown just before
            // closes only when one of them is handled.
            TWUtils.LoginToTW(context, new TWUtils.IShareCallback() {
                @Override
                public void onLoginSuccess(TwitterLoginBean twitterLoginBean) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = twitterLoginBean;
                    handler.sendMessage(msg);
                }

                @Override
                public void onLoginFail() {
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onLoginCancel() {
                    handler.sendEmptyMessage(6);
                }
            });

        }else if(bindFromGoogle.equals(fromTag)){

            CommonMethod.showDialog(progressDialog);

            // The Firebase instance is kept in a field because firebaseAuthWithGoogle signs in
            // with it after the activity result arrives.
            firebaseAuth = FirebaseAuth.getInstance();
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getResources().getString(R.string.auth_google_login_web_client_id))
                    .requestEmail()
                    .build();
            // A client left from an earlier attempt is disconnected before being replaced, so only
            // one client stays referenced.
            if(googleApiClient != null){
                googleApiClient.disconnect();
            }
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // The sign-in activity is launched 500 ms later through the app's UI handler instead
            // of directly from this click.
            AppInfo.getUIHandler().postDelayed(new Runnable() {
                public void run() {
                    startGoogleSignIn();
                }
            }, 500);
        }
    }

    /**
     * Disconnects whichever Google client was built last; the Facebook and Twitter paths keep no
     * client here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(googleApiClient != null){
            googleApiClient.disconnect();
        }
    }

    /**
     * The result returns to onActivityResult under googleSignInRequestCode (901).
     */
    private void startGoogleSignIn() {
        Intent signInGoogleIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInGoogleIntent, googleSignInRequestCode);
    }

    /**
     * A null result, a failed result and a null account each become message 8, so every Google
     * failure ends in the same toast and dialog close.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result == null){
                handler.sendEmptyMessage(8);
                return;
            }
            LogUtils.infoTagged(TAG,"result.getStatus()=" + result.getStatus());
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                handler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Exchanges the Google id token for a Firebase credential and, on success, posts message 7
     * with a GoogleLoginBean; every failure posts message 8.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        if(account == null){
            handler.sendEmptyMessage(8);
            return;
        }
        Log.d(TAG, "acct.getId()=" + account.getId());
        Log.d(TAG, "acct.getIdToken() is null=" + (account.getIdToken() == null));
        Log.d(TAG, "acct.getPhotoUrl()=" + account.getPhotoUrl());
        // The access token argument is null, so the credential rests on the id token requested in
        // startThirdLogin.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    LogUtils.infoTagged(TAG, "signInWithCredential:success");
                    // A successful task with no current user is still treated as a failure.
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if(user == null){
                        handler.sendEmptyMessage(8);
                        return;
                    }
                    // The account id and id token come from the Google account, while the name and
                    // photo URL come from the Firebase user; the photo is stored only when
                    // non-null.
                    GoogleLoginBean googleLoginBean = new GoogleLoginBean();
                    googleLoginBean.googleToken = account.getIdToken();
                    googleLoginBean.googleInfoID = account.getId();
                    googleLoginBean.googleInfoName = user.getDisplayName();
                    if(user.getPhotoUrl() != null){
                        googleLoginBean.googleHeaderUrl = user.getPhotoUrl().toString();
                        Log.d(TAG, "FirebaseUser getPhotoUrl()=" + user.getPhotoUrl());
                    }

                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = googleLoginBean;
                    handler.sendMessage(msg);
                } else {
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    handler.sendEmptyMessage(8);
                }
            }
        });
    }
    /**
     * Called from message 7 once the login data is already in the fields; it signs out of Firebase
     * and, once the client is connected, out of Google Sign-In, while binding continues with the
     * copied values.
     */
    private void connectGoogleClient () {
        googleApiClient.connect();
        // The callbacks are registered after connect() is called, and onConnectionSuspended only
        // logs, so nothing retries the sign-out.
        googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // Sign out from Google
                FirebaseAuth.getInstance().signOut();
                if (googleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    handleSignOutStatus(status);
                                }
                                public void handleSignOutStatus(@NonNull Status status) {
                                    if (status.isSuccess()) {
                                    }
                                }
                            }
                    );
                }
            }
            @Override
            public void onConnectionSuspended(int i) {
                Log.d(TAG, "Google API Client Connection Suspended");
            }
        });
    }

    /**
     * Builds the confirmation text for the current platform; an unknown tag leaves it empty, and
     * the dialog still opens.
     */
    private void showUnlinkDialog(){
        String unlinkText = "";
        if(bindFromFacebook.equals(fromTag)){
            unlinkText = String.format(
                    context.getResources().getString(R.string.acc_bind_is_need_unbind),
                    "Facebook"
            );
        }else if(bindFromTwitter.equals(fromTag)){
            unlinkText = String.format(
                    context.getResources().getString(R.string.acc_bind_is_need_unbind),
                    "Twitter"
            );
        }else if(bindFromGoogle.equals(fromTag)){
            unlinkText = String.format(
                    context.getResources().getString(R.string.acc_bind_is_need_unbind),
                    "Google"
            );
        }
        // Only the yes button has a listener, so dismissing the dialog sends nothing to the
        // presenter.
        CommonAlertDialog.showDialog(context,null,
                context.getResources().getString(R.string.acc_bind_unlinking),
                unlinkText,
                "",
                context.getResources().getString(R.string.common_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The unlink request uses the same per-platform tag strings as
                        // bindWithType, and its result is handled by showBindStatus under
                        // bindOpeCode 1.
                        if(bindFromFacebook.equals(fromTag)){
                            presenter.unbindAccount("tag_facebook");
                        }else if(bindFromTwitter.equals(fromTag)){
                            presenter.unbindAccount("tag_twitter");
                        }else if(bindFromGoogle.equals(fromTag)){
                            presenter.unbindAccount("tag_google");
                        }
                    }
                },null,null,true
                );
    }

    /**
     * Sends the login fields stored by the handler to the presenter with the platform tag for
     * fromTag; type is 0 after a fresh login and 1 from the has-bind dialogs, and an unknown tag
     * sends nothing.
     */
    private void bindWithType(int type){
        if(bindFromFacebook.equals(fromTag)){
            presenter.bindAccount("tag_facebook",accessToken,thirdUserId,type,thirdNickname);
        }else if(bindFromTwitter.equals(fromTag)){
            presenter.bindAccount("tag_twitter",accessToken,thirdUserId,type,thirdNickname);
        }else if(bindFromGoogle.equals(fromTag)){
            presenter.bindAccount("tag_google",accessToken,thirdUserId,type,thirdNickname);
        }
    }
}
